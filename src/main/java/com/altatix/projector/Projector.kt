package com.altatix.projector

import com.altatix.client.response.ProjectorSummaryResponse

/** Builds the summary of the change between two revisions. */
interface Projector {
    /**
     * Suspends until both revisions' layout and review are ready.
     */
    suspend fun summary(base: String, head: String): ProjectorSummaryResponse
}
