/*
 * Describes a change as a reading plan. Stories are split into numbered chapters, each carrying
 * its files, tests, symbols and tags. Each story's checks list cases and changed test names, keyed
 * by chapter number rather than by position. The skim and skip lists hold files that no story
 * claims. The chapter number is the only link between a chapter and its cases and test files, so
 * the numbers must stay unique across the change.
 */
package com.altatix.client.response

/** The layout of the change between two revisions, as a reader should take it in. */
data class SneakResponse(
    val base: String,
    val head: String,
    /** Whether the chapters' cases have been worked out yet. */
    val casesReady: Boolean,
    val files: Int,
    val added: Int,
    val removed: Int,
    val stories: List<SneakStory>,
    /** Files no story claims, worth a glance. */
    val skim: List<SneakFile>,
    /** Files no story claims, not worth reading. */
    val skip: List<SneakFile>,
)

/**
 * The checks refer back to this story's chapters by chapter number.
 */
data class SneakStory(
    val id: String,
    val title: String,
    val chapters: List<SneakChapter>,
    val checks: SneakChecks,
)

/** One step of a story, numbered across the whole change. */
data class SneakChapter(
    val number: Int,
    val title: String,
    val why: String,
    val files: List<SneakFile>,
    /** The test files that changed with this chapter. */
    val tests: List<SneakFile>,
    val symbols: List<SneakSymbol>,
    val tags: List<SneakTag>,
    /** Its behavior changed and no test changed with it. */
    val untested: Boolean,
)

/**
 * area is a plain String holding a ChangeArea id, so an id outside that enum can still arrive, as
 * the placement tests show with "mystery".
 */
data class SneakFile(
    val path: String,
    /** The id of the file's [com.altatix.codereview.briefing.ChangeArea]. */
    val area: String,
    val status: String,
    val added: Int,
    val removed: Int,
    val why: String,
)

/** A symbol a chapter touches, and what became of it. */
data class SneakSymbol(
    val file: String,
    val name: String,
    val what: String,
    val status: String,
)

data class SneakTag(
    val id: String,
    val label: String,
    val why: String,
    /** Whether the tag marks a risk. */
    val risk: Boolean,
)

data class SneakChecks(
    val cases: List<SneakCase>,
    val tests: List<SneakTestFile>,
)

/** A case a chapter should handle, by chapter number. */
data class SneakCase(
    val chapter: Int,
    val title: String,
    val function: String,
    val text: String,
    val at: SneakLocation? = null,
)

/** A changed test file, the names of its changed tests, and the chapter it checks. */
data class SneakTestFile(
    val path: String,
    val names: List<String>,
    val chapter: Int,
)

/**
 * startLine becomes the line of the note built from the case.
 */
data class SneakLocation(
    val file: String,
    val startLine: Int,
)
