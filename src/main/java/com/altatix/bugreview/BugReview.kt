/*
 * Supplies the analyzer review of a base-to-head change through a suspending call.
 */
package com.altatix.bugreview

import com.altatix.client.response.ReviewCanvasResponse

/** Reviews a change; handed in by the library's caller. */
interface BugReview {
    suspend fun canvas(base: String, head: String): ReviewCanvasResponse
}
