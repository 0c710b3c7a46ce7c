/*
 * Builds compact layout and review values for the projector tests, then wires them into a
 * DefaultProjector over in-memory sources. Each source is a lambda, so a test can make either one
 * answer or throw.
 */
package com.altatix.projector

import com.altatix.bugreview.BugReview
import com.altatix.client.response.CanvasAnalysis
import com.altatix.client.response.CanvasChange
import com.altatix.client.response.CanvasComment
import com.altatix.client.response.CanvasStory
import com.altatix.client.response.ReviewCanvasResponse
import com.altatix.client.response.SneakCase
import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakChecks
import com.altatix.client.response.SneakFile
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SneakStory
import com.altatix.client.response.SneakSymbol
import com.altatix.client.response.SneakTag
import com.altatix.client.response.SneakTestFile
import com.altatix.codereview.briefing.ChangeBriefing

/**
 * Every file is marked modified, with 1 added and 0 removed lines unless the test says otherwise.
 */
fun file(path: String, area: String, added: Int = 1, removed: Int = 0, why: String = "") =
    SneakFile(path, area, "modified", added, removed, why)

fun chapter(
    number: Int,
    title: String,
    files: List<SneakFile>,
    tests: List<SneakFile> = emptyList(),
    symbols: List<SneakSymbol> = emptyList(),
    tags: List<SneakTag> = emptyList(),
    untested: Boolean = false,
) = SneakChapter(number, title, "", files, tests, symbols, tags, untested)

/**
 * The story title is its id in upper case, so s1 becomes S1.
 */
fun story(
    id: String,
    chapters: List<SneakChapter>,
    cases: List<SneakCase> = emptyList(),
    tests: List<SneakTestFile> = emptyList(),
) = SneakStory(id, id.uppercase(), chapters, SneakChecks(cases, tests))

/**
 * Always reports 9 files, 20 added and 10 removed, whatever stories are passed, so the stats
 * assertions expect those numbers.
 */
fun sneak(stories: List<SneakStory>, skim: List<SneakFile> = emptyList(), skip: List<SneakFile> = emptyList()) =
    SneakResponse("base", "head", true, 9, 20, 10, stories, skim, skip)

/**
 * Puts every comment in one change of one story and leaves elsewhere empty. The outcome is lint as
 * ran and types as failed, with the error "types crashed".
 */
fun canvas(comments: List<CanvasComment>) = ReviewCanvasResponse(
    listOf(CanvasStory(listOf(CanvasChange(comments)))),
    emptyList(),
    CanvasAnalysis(listOf("lint"), listOf("types"), "types crashed"),
)

/** Joins the projector as a caller would, over in-memory sources that answer or throw. */
fun projector(layout: () -> SneakResponse, page: () -> ReviewCanvasResponse) = DefaultProjector(
    object : ChangeBriefing {
        // Runs the lambda on every call, so a lambda that throws makes the suspending call throw.
        override suspend fun sneak(base: String, head: String) = layout()
    },
    object : BugReview {
        override suspend fun canvas(base: String, head: String) = page()
    },
)
