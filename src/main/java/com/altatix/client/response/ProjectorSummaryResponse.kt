/*
 * Holds the merged summary of a change. It carries stats for the whole change, stories that name
 * the reading layers they cross, one group of files per layer, notes pinned to a file, to a group
 * or to neither, and the analyzer outcome. Every note has the same shape wherever it sits, so one
 * renderer serves file, group and elsewhere notes alike. Story layer ids match group ids, which
 * lets a reader go from a story to the groups it spans.
 */
package com.altatix.client.response

/** The review summary of the change between two revisions. */
data class ProjectorSummaryResponse(
    val base: String,
    val head: String,
    val casesReady: Boolean,
    val stats: ProjectorStats,
    val stories: List<ProjectorStory>,
    /** One group per reading layer, in reading order. */
    val groups: List<ProjectorGroup>,
    /** Notes that fit on no file and no group. */
    val elsewhere: List<ProjectorNote>,
    val analyzers: ProjectorAnalyzers,
)

/** The change's size; code, test, docs and generated count added plus removed lines. */
data class ProjectorStats(
    val files: Int,
    val added: Int,
    val removed: Int,
    val code: Int,
    val test: Int,
    val docs: Int,
    val generated: Int,
)

/**
 * Each layerIds value is a ProjectorGroup id, such as contract, core or tests in the projector
 * tests.
 */
data class ProjectorStory(
    val id: String,
    val title: String,
    /** The reading layers its files fall in, in reading order. */
    val layerIds: List<String>,
)

/**
 * The added and removed counts are summed over the group's files. For example, a lone api.yaml
 * with 3 added and 1 removed lines gives the contract group a total of 4.
 */
data class ProjectorGroup(
    val id: String,
    val title: String,
    val kicker: String,
    /** A sentence per chapter with code in the group. */
    val chapters: List<String>,
    val notes: List<ProjectorNote>,
    val files: List<ProjectorFile>,
    val added: Int,
    val removed: Int,
    val collapsed: Boolean,
)

/**
 * The notes come sorted by line, with unlined notes last. The summary comes from the file's
 * symbols, its chapter title or its why, as the projector tests expect.
 */
data class ProjectorFile(
    val path: String,
    val status: String,
    val added: Int,
    val removed: Int,
    /** The id of its line kind. */
    val kind: String,
    val summary: String,
    val collapsed: Boolean,
    val storyId: String?,
    val notes: List<ProjectorNote>,
)

/**
 * The tests use kind flag, context or verify. The source is either layout or the analyzer that
 * raised the comment.
 */
data class ProjectorNote(
    val id: String,
    /** The id of its note kind. */
    val kind: String,
    val title: String,
    val text: String,
    val source: String,
    val line: Int? = null,
    val side: String? = null,
    val severity: String? = null,
    val path: String? = null,
)

/**
 * Filled from the review's CanvasAnalysis: ran, failed and error pass through as given.
 */
data class ProjectorAnalyzers(
    val ran: List<String>,
    val failed: List<String>,
    val error: String?,
)
