/*
 * Checks that DefaultProjector merges a briefing layout and a bug review into one summary, driving
 * it through in-memory sources. The cases cover group order and totals, and where chapter, case
 * and comment notes land. They also cover note order within a file, how a file's summary line is
 * chosen, and that a failure in either source reaches the caller.
 */
package com.altatix.projector

import com.altatix.client.response.CanvasComment
import com.altatix.client.response.ProjectorSummaryResponse
import com.altatix.client.response.SneakCase
import com.altatix.client.response.SneakLocation
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SneakSymbol
import com.altatix.client.response.SneakTag
import com.altatix.client.response.SneakTestFile
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DefaultProjectorTest {
    /**
     * Blocks on the suspending call. The review always comes from the canvas fixture, with its
     * fixed analyzer outcome.
     */
    private fun summary(layout: SneakResponse, comments: List<CanvasComment> = emptyList()): ProjectorSummaryResponse =
        runBlocking { projector({ layout }, { canvas(comments) }).summary("base", "head") }

    /**
     * Searches every group; single fails the test when the path is missing or placed twice.
     */
    private fun ProjectorSummaryResponse.file(path: String) = groups.flatMap { it.files }.single { it.path == path }

    @Test
    fun `summary composes groups in reading order with stats, stories, notes and analyzers`() {
        val service = file("Service.kt", "backend", 5, 2)
        val cache = chapter(
            1,
            "Add cache.",
            listOf(service, file("api.yaml", "contract", 3, 1)),
            tests = listOf(file("ServiceTest.kt", "test", 6)),
            tags = listOf(SneakTag("perf", "Speed", "Hot path.", risk = false)),
        )
        val layout = sneak(
            listOf(story("s1", listOf(cache), cases = listOf(SneakCase(1, "cold start", "get", "empty", SneakLocation("Service.kt", 7))))),
            skim = listOf(file("README.md", "docs", 4, 1, why = "explains it")),
        )
        val result = summary(layout, listOf(CanvasComment("c1", "Leak", "Closes nothing.", "lint", file = "Gone.kt")))

        // The contract api.yaml comes first, then the core layer holding backend Service.kt, then
        // the tests layer, then the skimmed README in docs.
        assertEquals(listOf("contract", "core", "tests", "docs"), result.groups.map { it.id })
        // In a group's chapter list, the chapter title loses its trailing period.
        assertEquals(listOf("Add cache"), result.groups[0].chapters)
        // The totals are 3+1 for api.yaml and 5+2 for Service.kt.
        assertEquals(listOf(4, 7), result.groups.take(2).map { it.added + it.removed })
        assertEquals(listOf(true, true), result.groups.takeLast(2).map { it.collapsed })
        with(result.stats) {
            // files, added and removed are the layout's fixed 9, 20 and 10. code is 4+7 from
            // api.yaml and Service.kt, test is 6 from ServiceTest.kt, and docs is 4+1 from
            // README.md.
            assertEquals(listOf(9, 20, 10, 11, 6, 5, 0), listOf(files, added, removed, code, test, docs, generated))
        }
        assertEquals(listOf("contract", "core", "tests"), result.stories.single().layerIds)
        // The lead file is Service.kt, so the chapter's notes land on the core group, title first.
        assertEquals(listOf("Add cache. Hot path.", "Add cache. ServiceTest.kt."), result.groups[1].notes.map { it.text })
        // The case lands on Service.kt, the file its location names. Its id joins the chapter
        // number with the case's index in the story.
        assertEquals(listOf("layout:1:case:0"), result.file("Service.kt").notes.map { it.id })
        // A note on a path outside the change lands elsewhere, keeping its path.
        assertEquals(listOf("Gone.kt"), result.elsewhere.map { it.path })
        // A skimmed file's summary is its why, capitalised.
        assertEquals("Explains it", result.file("README.md").summary)
        assertEquals(listOf("lint", "types", "types crashed"), with(result.analyzers) { ran + failed + error })
    }

    @Test
    fun `a failure of either source comes out of summary`() {
        // Each source throws on its own, and its message must surface unchanged as an
        // IllegalStateException.
        val layout = sneak(emptyList())
        val briefing = assertThrows<IllegalStateException> {
            runBlocking { projector({ error("briefing down") }, { canvas(emptyList()) }).summary("b", "h") }
        }
        val review = assertThrows<IllegalStateException> {
            runBlocking { projector({ layout }, { error("review down") }).summary("b", "h") }
        }
        assertEquals(listOf("briefing down", "review down"), listOf(briefing.message, review.message))
    }

    @Test
    fun `chapter notes go on the only file, to the lead file's group, or elsewhere`() {
        val files = listOf(file("B.kt", "backend"), file("c.yaml", "config"))
        val chapters = listOf(
            chapter(1, "One", listOf(file("A.kt", "backend")), untested = true),
            chapter(2, "Two.", files, symbols = listOf(SneakSymbol("c.yaml", "port", "", "added")), untested = true),
            chapter(3, "Three", emptyList(), untested = true),
        )
        val result = summary(sneak(listOf(story("s1", chapters))))

        // Chapter 1 has only one file, so its untested note goes on A.kt itself.
        assertEquals(listOf("layout:1:untested"), result.file("A.kt").notes.map { it.id })
        // Chapter 2 spans the backend and config groups. The note lands in config, where c.yaml
        // sits, the file its symbol names, and the note carries no path.
        val config = result.groups.single { it.id == "config" }.notes.single()
        assertEquals("Two. Its behavior changed and no test changed with it.", config.text)
        assertNull(config.path)
        // Chapter 3 has no files, so its note goes to elsewhere with a null path.
        assertEquals(listOf("layout:3:untested" to null), result.elsewhere.map { it.id to it.path })
    }

    @Test
    fun `a file's notes sort by line, unlined last`() {
        val cases = listOf(SneakCase(1, "late", "f", "x", SneakLocation("A.kt", 30)), SneakCase(1, "unlined", "f", "x"))
        val layout = sneak(listOf(story("s1", listOf(chapter(1, "One", listOf(file("A.kt", "backend")))), cases = cases)))
        val result = summary(layout, listOf(CanvasComment("c", "Early", "b", "lint", file = "A.kt", line = 3)))

        assertEquals(listOf("Early", "Late", "Unlined"), result.file("A.kt").notes.map { it.title })
    }

    @Test
    fun `a file's summary line comes from its test, its symbols or its chapter`() {
        val symbols = listOf(SneakSymbol("A.kt", "get", "", "added"), SneakSymbol("A.kt", "put", "stores", "added"))
        val files = listOf(file("A.kt", "backend"), file("B.kt", "backend"))
        val layout = sneak(
            listOf(
                story(
                    "s1",
                    listOf(chapter(1, "Add cache.", files, tests = listOf(file("ATest.kt", "test")), symbols = symbols)),
                    tests = listOf(SneakTestFile("ATest.kt", listOf("hits"), 1)),
                ),
                // A later story's names for the same test are not used.
                story("s2", emptyList(), tests = listOf(SneakTestFile("ATest.kt", listOf("later"), 1))),
            ),
        )
        val result = summary(layout)

        // Each symbol gives name: what, or name: status when what is empty, and the parts are
        // joined by spaces.
        assertEquals("get: added put: stores", result.file("A.kt").summary)
        // B.kt has no symbols, so its summary falls back to the chapter title, with the period
        // kept.
        assertEquals("Add cache.", result.file("B.kt").summary)
        // Only the first story's test names are used; the later story's "later" name is ignored.
        assertEquals("Checks change 1, Add cache. Changed tests: hits.", result.file("ATest.kt").summary)
    }
}
