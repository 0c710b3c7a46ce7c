/*
 * Carries a bug review of a change. Analyzer comments sit nested under stories and their changes,
 * or in elsewhere when tied to no story. The analyzers' run outcome travels alongside them.
 */
package com.altatix.client.response

/** The review of the change between two revisions. */
data class ReviewCanvasResponse(
    val stories: List<CanvasStory>,
    /** Comments that belong to no story. */
    val elsewhere: List<CanvasComment>,
    val analysis: CanvasAnalysis,
)

data class CanvasStory(
    val changes: List<CanvasChange>,
)

/**
 * Holds the comments raised on one change within a story.
 */
data class CanvasChange(
    val comments: List<CanvasComment>,
)

/** A static analyzer's comment, with a triage's [verdict] on it and the [why] of that verdict. */
data class CanvasComment(
    val id: String,
    val title: String,
    val body: String,
    val source: String,
    val file: String? = null,
    val line: Int? = null,
    val side: String? = null,
    val severity: String? = null,
    val rule: String? = null,
    val verdict: String? = null,
    val why: String? = null,
)

/** The analyzers that ran, those that failed, and what went wrong, if anything. */
data class CanvasAnalysis(
    val ran: List<String>,
    val failed: List<String>,
    val error: String? = null,
)
