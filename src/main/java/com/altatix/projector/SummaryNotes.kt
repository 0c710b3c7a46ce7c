package com.altatix.projector

import com.altatix.client.response.CanvasComment
import com.altatix.client.response.ProjectorNote
import com.altatix.client.response.SneakCase
import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakTestFile

/**
 * Derives the Summary's notes from a chapter's layout and from static-analysis comments.
 */
object SummaryNotes {
    /** Source and id prefix of the notes derived from a chapter's layout. */
    const val LAYOUT = "layout"

    /**
     * Only this exact verdict is downgraded; any other verdict, including null, becomes a FLAG.
     */
    private const val NOT_REAL = "not_real"

    /**
     * Notes on one [chapter] of the diff: a [NoteKind.FLAG] per tag flagged risk (a
     * [NoteKind.CONTEXT] otherwise), a [NoteKind.FLAG] when it is untested, and a
     * [NoteKind.CONTEXT] naming the tests that changed with it. Each note is sourced from
     * [LAYOUT].
     */
    fun ofChapter(chapter: SneakChapter, tests: List<SneakTestFile>): List<ProjectorNote> =
        buildList {
        val n = chapter.number
        for (tag in chapter.tags) {
            // Ids embed the chapter number, so the same tag in two chapters yields distinct notes.
            add(note(if (tag.risk) NoteKind.FLAG else NoteKind.CONTEXT, "$LAYOUT:$n:tag:${tag.id}", tag.label, tag.why))
        }
        if (chapter.untested) {
            add(note(NoteKind.FLAG, "$LAYOUT:$n:untested", "No changed test", "Its behavior changed and no test changed with it."))
        }
        if (chapter.tests.isNotEmpty()) {
            // associate keeps the last entry when two files share a path; a changed test with no
            // listed names shows its path alone, e.g. "a.kt (x, y); b.kt."
            val names = tests.associate { it.path to it.names }
            val told = chapter.tests.joinToString("; ") { f ->
                val fileNames = names[f.path].orEmpty()
                if (fileNames.isEmpty()) f.path else "${f.path} (${fileNames.joinToString(", ")})"
            }
            add(note(NoteKind.CONTEXT, "$LAYOUT:$n:tests", "Tests that changed with it", "$told."))
        }
    }

    /**
     * One [case] at [index] of a [chapter], sourced from [LAYOUT].
     */
    fun ofCase(chapter: SneakChapter, index: Int, case: SneakCase): ProjectorNote = note(
        NoteKind.CONTEXT,
        "$LAYOUT:${chapter.number}:case:$index",
        // Title-case the label in one place.
        case.title.replaceFirstChar { it.uppercase() },
        "${case.function}: ${case.text}",
        case.at?.startLine,
    )

    /**
     * Converts a static-analysis [comment] into a [ProjectorNote]. A triage `not_real`
     * is kept but marked: kind [NoteKind.VERIFY] with its reasoning shown. Real findings become
     * a [NoteKind.FLAG] keeping the tool's own severity.
     */
    fun ofComment(comment: CanvasComment): ProjectorNote =
        if (comment.verdict == NOT_REAL) {
            // Without a rule the parenthesis is omitted rather than left empty.
            val cited = comment.rule?.let { "A static analyzer raised this ($it)" } ?: "A static analyzer raised this"
            ProjectorNote(
                id = comment.id,
                kind = NoteKind.VERIFY.id,
                title = comment.title,
                text = listOfNotNull(
                    "$cited; a triage read the code around it and judged it not real.",
                    comment.why?.takeIf { it.isNotBlank() },
                ).joinToString(" "),
                source = comment.source,
                line = comment.line,
                side = comment.side,
            )
        } else {
            // Severity is carried only for real findings; a VERIFY note leaves it unset.
            ProjectorNote(
                id = comment.id,
                kind = NoteKind.FLAG.id,
                title = comment.title,
                text = comment.body,
                source = comment.source,
                line = comment.line,
                side = comment.side,
                severity = comment.severity,
            )
        }

    private fun note(kind: NoteKind, id: String, title: String, text: String, line: Int? = null) =
        ProjectorNote(id = id, kind = kind.id, title = title, text = text, source = LAYOUT, line = line)
}
