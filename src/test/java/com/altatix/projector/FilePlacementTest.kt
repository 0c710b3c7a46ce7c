/*
 * Checks FilePlacement.of, which flattens a layout's chapter files, chapter tests, skim and skip
 * lists into one ordered list of placements. A path placed twice keeps only its first placement.
 */
package com.altatix.projector

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FilePlacementTest {
    @Test
    fun `files are ordered by reading layer, then area rank, ties in placement order`() {
        val files = listOf(file("Main.kt", "backend"), file("schema.sql", "data"), file("site.tsx", "frontend"))
        val layout = sneak(
            listOf(story("s1", listOf(chapter(1, "One", files, tests = listOf(file("MainTest.kt", "test")))))),
            skim = listOf(file("api.yaml", "contract"), file("docs.md", "docs")),
            skip = listOf(file("Other.kt", "mystery"), file("gen.kt", "generated")),
        )

        // The unknown area "mystery" lands just after backend and before frontend, so an
        // unrecognised id does not sink to the end.
        assertEquals(
            listOf("api.yaml", "schema.sql", "Main.kt", "Other.kt", "site.tsx", "MainTest.kt", "docs.md", "gen.kt"),
            FilePlacement.of(layout).map { it.file.path },
        )
    }

    @Test
    fun `a path keeps its first placement, with its test, skip and collapsed flags`() {
        val shared = file("Shared.kt", "backend")
        val layout = sneak(
            listOf(
                story("s1", listOf(chapter(1, "One", listOf(shared), tests = listOf(shared, file("T.kt", "test"))))),
                story("s2", listOf(chapter(2, "Two", listOf(shared)))),
            ),
            skim = listOf(shared, file("Skim.kt", "backend")),
            skip = listOf(shared, file("Skip.kt", "backend")),
        )

        // Shared.kt keeps story s1 and chapter 1 from its first listing, and its later test,
        // chapter 2, skim and skip listings are dropped. Skip files and test files come collapsed,
        // and T.kt sorts last as the only file in the tests layer.
        assertEquals(
            listOf(
                listOf("Shared.kt", "s1", 1, false, false, false),
                listOf("Skim.kt", null, null, false, false, false),
                listOf("Skip.kt", null, null, false, true, true),
                listOf("T.kt", "s1", 1, true, false, true),
            ),
            FilePlacement.of(layout).map { listOf(it.file.path, it.story?.id, it.chapter?.number, it.test, it.skip, it.collapsed) },
        )
    }
}
