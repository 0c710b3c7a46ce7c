/*
 * Checks the SummaryNotes builders that turn a chapter, a case or an analyzer comment into
 * ProjectorNote values. The tests pin each note's id, kind and text.
 */
package com.altatix.projector

import com.altatix.client.response.CanvasComment
import com.altatix.client.response.SneakCase
import com.altatix.client.response.SneakLocation
import com.altatix.client.response.SneakTag
import com.altatix.client.response.SneakTestFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SummaryNotesTest {
    @Test
    fun `a chapter's tags, untested flag and changed tests give notes`() {
        val chapter = chapter(
            4,
            "Four",
            emptyList(),
            tests = listOf(file("a.kt", "test"), file("b.kt", "test")),
            tags = listOf(SneakTag("db", "Schema", "Locks a table.", risk = true), SneakTag("ui", "Screen", "New view.", risk = false)),
            untested = true,
        )
        // Only a.kt is in the test-file list, so only a.kt gets its changed test names in
        // parentheses.
        val notes = SummaryNotes.ofChapter(chapter, listOf(SneakTestFile("a.kt", listOf("x", "y"), 4)))

        // Tag notes come first, in tag order, with risky tags as flag and the rest as context. The
        // untested flag follows, then the changed tests as a context note.
        assertEquals(
            listOf(
                Triple("layout:4:tag:db", "flag", "Locks a table."),
                Triple("layout:4:tag:ui", "context", "New view."),
                Triple("layout:4:untested", "flag", "Its behavior changed and no test changed with it."),
                Triple("layout:4:tests", "context", "a.kt (x, y); b.kt."),
            ),
            notes.map { Triple(it.id, it.kind, it.text) },
        )
        assertEquals(setOf("layout"), notes.map { it.source }.toSet())
        // A chapter with no tags, no tests and no untested flag gives no notes.
        assertEquals(emptyList<Any>(), SummaryNotes.ofChapter(chapter(5, "Five", emptyList()), emptyList()))
    }

    @Test
    fun `a case gives a context note with its title capitalised and its line`() {
        val case = SneakCase(2, "empty input", "parse", "returns nothing", SneakLocation("P.kt", 12))
        // The id joins chapter 2 with case index 3. The text is the function, a colon and the case
        // text, and the line is the case's start line.
        val note = SummaryNotes.ofCase(chapter(2, "Two", emptyList()), 3, case)

        assertEquals(
            listOf("layout:2:case:3", "context", "Empty input", "parse: returns nothing", 12),
            listOf(note.id, note.kind, note.title, note.text, note.line),
        )
    }

    @Test
    fun `a comment triaged not_real is a verify note, with or without its rule`() {
        val comment = CanvasComment(
            "c", "Null", "May be null.", "lint",
            line = 5, side = "new", severity = "high", rule = "NP", verdict = "not_real", why = "Checked above.",
        )
        val verify = SummaryNotes.ofComment(comment)
        val judged = "a triage read the code around it and judged it not real."

        // A not_real verdict gives a verify note: the rule in parentheses, then the why. Line and
        // side are kept, but severity is dropped.
        assertEquals(
            listOf("verify", "A static analyzer raised this (NP); $judged Checked above.", 5, "new", null),
            listOf(verify.kind, verify.text, verify.line, verify.side, verify.severity),
        )
        // With no rule the parentheses disappear, and a blank why adds nothing.
        assertEquals("A static analyzer raised this; $judged", SummaryNotes.ofComment(comment.copy(rule = null, why = " ")).text)
    }

    @Test
    fun `any other verdict, null included, is a flag keeping its severity`() {
        val comment = CanvasComment("c", "Null", "May be null.", "lint", line = 5, severity = "high", verdict = "real")

        // Both real and null verdicts give a flag note, with the comment's body as its text and
        // its severity kept.
        for (flag in listOf(comment, comment.copy(verdict = null)).map { SummaryNotes.ofComment(it) }) {
            assertEquals(
                listOf("c", "flag", "Null", "May be null.", "lint", 5, "high"),
                listOf(flag.id, flag.kind, flag.title, flag.text, flag.source, flag.line, flag.severity),
            )
        }
    }
}
