/*
 * Fetches the briefing's sneak and the review's canvas for one base and head concurrently, then
 * merges both through SummaryComposer.compose.
 */
package com.altatix.projector

import com.altatix.bugreview.BugReview
import com.altatix.client.response.ProjectorSummaryResponse
import com.altatix.codereview.briefing.ChangeBriefing
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DefaultProjector(
    private val briefing: ChangeBriefing,
    private val review: BugReview,
) : Projector {
    override suspend fun summary(base: String, head: String): ProjectorSummaryResponse = coroutineScope {
        // The two calls are independent, so they run concurrently.
        val layout = async { briefing.sneak(base, head) }
        val page = async { review.canvas(base, head) }

        // Inside coroutineScope, if either call fails, the other is cancelled and the failure
        // propagates from summary.
        SummaryComposer.compose(layout.await(), page.await())
    }
}
