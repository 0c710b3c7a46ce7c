/*
 * Runs DefaultProjector end to end on a made-up change and prints the summary group by group. The
 * change has one story whose chapter touches a contract, a service and its test, plus a skimmed
 * README and two analyzer comments. It shows the order a caller follows: build the layout and
 * review, wrap them as ChangeBriefing and BugReview, and call summary. Only then does it walk the
 * groups, stats, stories, elsewhere notes and analyzers.
 */
package com.altatix.projector.example

import com.altatix.bugreview.BugReview
import com.altatix.client.response.CanvasAnalysis
import com.altatix.client.response.CanvasChange
import com.altatix.client.response.CanvasComment
import com.altatix.client.response.CanvasStory
import com.altatix.client.response.ProjectorNote
import com.altatix.client.response.ReviewCanvasResponse
import com.altatix.client.response.SneakCase
import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakChecks
import com.altatix.client.response.SneakFile
import com.altatix.client.response.SneakLocation
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SneakStory
import com.altatix.client.response.SneakSymbol
import com.altatix.client.response.SneakTag
import com.altatix.client.response.SneakTestFile
import com.altatix.codereview.briefing.ChangeBriefing
import com.altatix.projector.DefaultProjector
import kotlinx.coroutines.runBlocking

/** Plays the library's caller: an in-memory briefing and review of a small made-up change. */
fun main() = runBlocking {
    val api = SneakFile("api/orders.yaml", "contract", "modified", 12, 2, "adds the discount field")
    val service = SneakFile("src/OrderService.kt", "backend", "modified", 30, 8, "applies the discount")
    val serviceTest = SneakFile("test/OrderServiceTest.kt", "test", "modified", 25, 0, "tests the discount")
    val readme = SneakFile("README.md", "docs", "modified", 4, 1, "documents the discount")
    // The symbol on src/OrderService.kt gives that file the summary "total: subtracts the
    // discount". api.yaml has no symbol, so it falls back to this chapter title.
    val chapter = SneakChapter(
        number = 1,
        title = "Apply a discount to an order.",
        why = "Customers asked for coupons",
        files = listOf(api, service),
        tests = listOf(serviceTest),
        symbols = listOf(SneakSymbol("src/OrderService.kt", "total", "subtracts the discount", "modified")),
        tags = listOf(SneakTag("money", "Touches money", "Totals are charged to customers.", risk = true)),
        untested = false,
    )
    // These totals match the four files: 12+30+25+4 = 71 added and 2+8+0+1 = 11 removed.
    val layout = SneakResponse(
        base = "a1b2c3", head = "d4e5f6", casesReady = true, files = 4, added = 71, removed = 11,
        stories = listOf(
            SneakStory(
                id = "discounts",
                title = "Discounts",
                chapters = listOf(chapter),
                checks = SneakChecks(
                    cases = listOf(
                        SneakCase(1, "discount above total", "total", "it must not go below zero", SneakLocation("src/OrderService.kt", 42)),
                    ),
                    tests = listOf(SneakTestFile("test/OrderServiceTest.kt", listOf("appliesDiscount", "capsAtZero"), 1)),
                ),
            ),
        ),
        skim = listOf(readme),
        skip = emptyList(),
    )
    val comments = listOf(
        CanvasComment(
            "c1", "Possible overflow", "The sum may overflow Int.", "detekt",
            file = "src/OrderService.kt", line = 40, severity = "warning",
        ),
        CanvasComment(
            "c2", "Unused import", "kotlin.math.max is unused.", "detekt",
            file = "src/Legacy.kt", rule = "UnusedImports", verdict = "not_real", why = "It is used by an inline function.",
        ),
    )
    val review = ReviewCanvasResponse(
        stories = listOf(CanvasStory(listOf(CanvasChange(comments)))),
        elsewhere = emptyList(),
        analysis = CanvasAnalysis(ran = listOf("detekt"), failed = emptyList()),
    )

    val briefing = object : ChangeBriefing {
        override suspend fun sneak(base: String, head: String) = layout
    }
    val bugs = object : BugReview {
        override suspend fun canvas(base: String, head: String) = review
    }
    // Throws whatever either source throws, as the projector tests expect.
    val summary = DefaultProjector(briefing, bugs).summary("a1b2c3", "d4e5f6")

    // Prints the kind, title and text, adding the line only when the note has one.
    fun show(note: ProjectorNote, indent: String) =
        println("$indent[${note.kind}] ${note.title}: ${note.text}${note.line?.let { " (line $it)" } ?: ""}")

    println("Summary of ${summary.base}..${summary.head}")
    for (group in summary.groups) {
        println()
        // The tests and docs groups print as collapsed.
        println("${group.title} (+${group.added} -${group.removed}${if (group.collapsed) ", collapsed" else ""})")
        group.chapters.forEach { println("  chapter: $it") }
        group.notes.forEach { show(it, "  ") }
        for (file in group.files) {
            println("  ${file.path} [${file.kind}${if (file.collapsed) ", collapsed" else ""}]: ${file.summary}")
            file.notes.forEach { show(it, "    ") }
        }
    }
    println()
    with(summary.stats) {
        // This prints code lines as 12+2+30+8 = 52, with test 25, docs 5 and generated 0.
        println("Stats: $files files, +$added -$removed; lines of code $code, test $test, docs $docs, generated $generated")
    }
    summary.stories.forEach { println("Story ${it.title}: ${it.layerIds.joinToString(", ")}") }
    println("Elsewhere:")
    summary.elsewhere.forEach { show(it, "  ${it.path}: ") }
    // An empty failed list prints as none, and the error field is not printed.
    with(summary.analyzers) { println("Analyzers ran: ${ran.joinToString(", ")}; failed: ${failed.joinToString(", ").ifEmpty { "none" }}") }
}
