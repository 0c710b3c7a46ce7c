package com.altatix.projector

import com.altatix.codereview.briefing.ChangeArea

/** How a file's lines are read, derived from its change area. */
enum class LineKind(val id: String) {
    CODE("code"),
    TEST("test"),
    DOCS("docs"),
    GENERATED("generated");

    companion object {
        /**
         * Any other area, unknown strings included, counts as code, so such files are shown
         * expanded.
         */
        fun of(area: String): LineKind = when (area) {
            ChangeArea.TEST.id -> TEST
            ChangeArea.DOCS.id -> DOCS
            ChangeArea.GENERATED.id -> GENERATED
            else -> CODE
        }
    }
}
