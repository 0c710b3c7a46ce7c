package com.altatix.projector

import com.altatix.client.response.SneakChapter
import com.altatix.client.response.SneakFile
import com.altatix.client.response.SneakStory

/** One changed file, and where in the review it falls. */
class PlacedFile(
    val file: SneakFile,
    val layer: ReadingLayer,
    val kind: LineKind,
    /** Null for the files a story did not claim. */
    val story: SneakStory?,
    val chapter: SneakChapter?,
    /** A test of the chapter it is placed with. */
    val test: Boolean,
    /** One of the files the layout marks to skip. */
    val skip: Boolean,
) {
    /** Everything but code, and every skipped file, is shown collapsed. */
    val collapsed: Boolean get() = kind != LineKind.CODE || skip
}
