/*
 * Builds one projector summary from a sneak response and a review canvas. Files are placed into
 * reading layers, and every chapter note, case note and review comment is shelved on a file, on a
 * layer group, or in the elsewhere list. Groups and file entries are then built per layer. All
 * notes must be shelved before the groups are built, because group and file only read the finished
 * shelf maps.
 */
package com.altatix.projector

import com.altatix.client.response.ProjectorAnalyzers
import com.altatix.client.response.ProjectorFile
import com.altatix.client.response.ProjectorGroup
import com.altatix.client.response.ProjectorNote
import com.altatix.client.response.ProjectorStats
import com.altatix.client.response.ProjectorStory
import com.altatix.client.response.ProjectorSummaryResponse
import com.altatix.client.response.ReviewCanvasResponse
import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakResponse

internal object SummaryComposer {
    fun compose(
        sneak: SneakResponse,
        page: ReviewCanvasResponse,
    ): ProjectorSummaryResponse {
        val placement = FilePlacement.of(sneak)
        val notes = NoteShelf(placement)
        val tests = HashMap<String, List<String>>()

        for (story in sneak.stories) {
            val chapterCases = story.checks.cases.groupBy { it.chapter }
            val chapterTests = story.checks.tests.groupBy { it.chapter }
            // putIfAbsent keeps the test names from the first story that lists a path, so later
            // stories cannot overwrite them.
            story.checks.tests.forEach { tests.putIfAbsent(it.path, it.names) }

            for (chapter in story.chapters) {
                val lead = chapter.lead()
                // Set only when the chapter has exactly one file. Those notes go straight onto
                // that file. Otherwise each note is prefixed with the chapter title and attached
                // to the group of the lead file's layer, so "Add cache." and "Slow path" become
                // "Add cache. Slow path".
                val only = chapter.files.singleOrNull()?.path
                SummaryNotes.ofChapter(chapter, chapterTests[chapter.number].orEmpty()).forEach { note ->
                    if (only != null) {
                        notes.onFile(only, note)
                    } else {
                        notes.onGroupOf(lead, note.copy(text = "${chapter.title.trimEnd('.')}. ${note.text}"))
                    }
                }
                // A case with no location falls back to the chapter's lead file. Its index within
                // the chapter is passed on to the note builder.
                chapterCases[chapter.number].orEmpty().forEachIndexed { index, case ->
                    notes.onFile(case.at?.file ?: lead, SummaryNotes.ofCase(chapter, index, case))
                }
            }
        }

        (page.stories.flatMap { it.changes.flatMap { change -> change.comments } } + page.elsewhere).forEach {
            // Comments on files outside the placement end up in the shelf's elsewhere list.
            notes.onFile(it.file, SummaryNotes.ofComment(it))
        }

        val groups = placement.groupBy { it.layer }.map { (layer, files) -> group(layer, files, notes, tests) }
        // Each file adds its added plus removed lines to its kind, so 10 added and 4 removed count
        // 14. A kind with no files reads as 0 below.
        val totals = placement.groupBy { it.kind }.mapValues { (_, files) -> files.sumOf { it.file.added + it.file.removed } }
        // A story can map to the same layer several times. Its layer list is deduplicated and
        // ordered by enum ordinal when the story is built.
        val storyLayers = placement.filter { it.story != null }.groupBy({ it.story!!.id }, { it.layer })

        return ProjectorSummaryResponse(
            base = sneak.base,
            head = sneak.head,
            casesReady = sneak.casesReady,
            stats = ProjectorStats(
                files = sneak.files,
                added = sneak.added,
                removed = sneak.removed,
                code = totals[LineKind.CODE] ?: 0,
                test = totals[LineKind.TEST] ?: 0,
                docs = totals[LineKind.DOCS] ?: 0,
                generated = totals[LineKind.GENERATED] ?: 0,
            ),
            stories = sneak.stories.map { story ->
                ProjectorStory(
                    id = story.id,
                    title = story.title,
                    layerIds = storyLayers[story.id].orEmpty().distinct().sortedBy { it.ordinal }.map { it.id },
                )
            },
            groups = groups,
            elsewhere = notes.elsewhere,
            analyzers = ProjectorAnalyzers(page.analysis.ran, page.analysis.failed, page.analysis.error),
        )
    }

    /**
     * Prefers the first symbol's file, then the first file path. It is null when both are empty,
     * which sends group notes to elsewhere.
     */
    private fun SneakChapter.lead(): String? = symbols.firstOrNull()?.file ?: files.firstOrNull()?.path

    /**
     * Chapter sentences come only from non-test files, one per chapter number in ascending order.
     * The group is collapsed only if every file in it is.
     */
    private fun group(
        layer: ReadingLayer,
        files: List<PlacedFile>,
        notes: NoteShelf,
        tests: Map<String, List<String>>,
    ): ProjectorGroup = ProjectorGroup(
        id = layer.id,
        title = layer.title,
        kicker = layer.kicker,
        chapters = files
            .filterNot { it.test }
            .mapNotNull { it.chapter }
            .distinctBy { it.number }
            .sortedBy { it.number }
            .map { sentence(it) },
        notes = notes.onGroups[layer].orEmpty(),
        files = files.map { file(it, notes, tests) },
        added = files.sumOf { it.file.added },
        removed = files.sumOf { it.file.removed },
        collapsed = files.all { it.collapsed },
    )

    // Joins the chapter title and its reason, skipping whichever is blank.
    private fun sentence(chapter: SneakChapter): String =
        listOf(chapter.title.trimEnd('.'), chapter.why).filter { it.isNotBlank() }.joinToString(". ")

    /**
     * Notes are sorted so that those with a line come first in line order and line-less ones come
     * last, for example 3, 12, then none.
     */
    private fun file(
        placed: PlacedFile,
        notes: NoteShelf,
        tests: Map<String, List<String>>,
    ): ProjectorFile = ProjectorFile(
        path = placed.file.path,
        status = placed.file.status,
        added = placed.file.added,
        removed = placed.file.removed,
        kind = placed.kind.id,
        summary = summaryLine(placed, tests),
        collapsed = placed.collapsed,
        storyId = placed.story?.id,
        notes = notes.onFiles[placed.file.path].orEmpty().sortedWith(compareBy({ it.line == null }, { it.line ?: 0 })),
    )

    private fun summaryLine(
        placed: PlacedFile,
        tests: Map<String, List<String>>,
    ): String {
        // Without a chapter, the file's own reason is used with its first letter uppercased.
        val chapter = placed.chapter ?: return placed.file.why.replaceFirstChar(Char::uppercase)
        if (placed.test) {
            val names = tests[placed.file.path].orEmpty()
            // For example, "Checks change 2, Add cache. Changed tests: a, b." The second sentence
            // is dropped when no names were recorded.
            return "Checks change ${chapter.number}, ${chapter.title.trimEnd('.')}.${
                if (names.isEmpty()) "" else " Changed tests: ${names.joinToString(", ")}."
            }"
        }
        // Lists this file's symbols as "name: what", using the status when what is blank. It falls
        // back to the chapter title when the file has no symbols.
        return chapter.symbols
            .filter { it.file == placed.file.path }
            .joinToString(" ") { "${it.name}: ${it.what.ifBlank { it.status }}" }
            .ifBlank { chapter.title }
    }

    /**
     * Only paths present in the placement count as known. A duplicate path keeps the last layer
     * given by associate.
     */
    private class NoteShelf(placement: List<PlacedFile>) {
        private val layers = placement.associate { it.file.path to it.layer }
        val onFiles = HashMap<String, MutableList<ProjectorNote>>()
        val onGroups = HashMap<ReadingLayer, MutableList<ProjectorNote>>()
        val elsewhere = ArrayList<ProjectorNote>()

        fun onFile(path: String?, note: ProjectorNote) {
            // Every shelved note has its path overwritten with the path it was filed under.
            if (path != null && path in layers) onFiles.getOrPut(path) { ArrayList() }.add(note.copy(path = path))
            else elsewhere.add(note.copy(path = path))
        }

        fun onGroupOf(path: String?, note: ProjectorNote) {
            val layer = path?.let { layers[it] }
            // Group notes lose their path and line. Notes whose path maps to no layer keep their
            // path and go to elsewhere.
            if (layer != null) onGroups.getOrPut(layer) { ArrayList() }.add(note.copy(path = null, line = null))
            else elsewhere.add(note.copy(path = path))
        }
    }
}
