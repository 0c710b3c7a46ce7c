package com.altatix.projector

import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakFile
import com.altatix.client.response.SneakResponse
import com.altatix.client.response.SneakStory

/**
 * Places every changed file once: first the chapters' files, then their test files, then the
 * skimmed files, then the skipped ones. The result is ordered by reading layer, then by the
 * file's area within its layer.
 */
object FilePlacement {
    fun of(sneak: SneakResponse): List<PlacedFile> {
        val seen = HashSet<String>()
        val placed = mutableListOf<PlacedFile>()

        fun place(
            file: SneakFile,
            story: SneakStory?,
            chapter: SneakChapter?,
            test: Boolean,
            skip: Boolean,
        ) {
            // A path keeps its first placement, so a file in two chapters stays with the first,
            // and a chapter file also listed under tests, skim or skip stays untested, unskipped
            // code.
            if (seen.add(file.path)) {
                placed += PlacedFile(
                    file = file,
                    layer = ReadingLayer.of(file.area),
                    kind = LineKind.of(file.area),
                    story = story,
                    chapter = chapter,
                    test = test,
                    skip = skip,
                )
            }
        }

        for (story in sneak.stories) {
            for (chapter in story.chapters) {
                for (file in chapter.files) place(file, story, chapter, false, false)
            }
        }
        // A test is written for something, so it sits with the story it tests.
        for (story in sneak.stories) {
            for (chapter in story.chapters) {
                for (file in chapter.tests) place(file, story, chapter, true, false)
            }
        }
        for (file in sneak.skim) place(file, null, null, false, false)
        for (file in sneak.skip) place(file, null, null, false, true)

        // sortedWith is stable, so files of equal layer and rank keep placement order: chapter
        // files, then tests, then skimmed, then skipped.
        return placed.sortedWith(
            compareBy(
                { it.layer.ordinal },
                { it.layer.rank(it.file.area) },
            )
        )
    }
}
