package com.altatix.projector

import com.altatix.codereview.briefing.ChangeArea

/**
 * The layers of a review, in the order they are read: what the change promises to other systems
 * first, then what backs the promise, then what runs it, then what checks it, then what explains it.
 */
enum class ReadingLayer(
    val id: String,
    val title: String,
    val kicker: String,
    private val areas: List<ChangeArea>,
) {
    /**
     * Declaration order is the reading order: FilePlacement sorts by ordinal, so moving an entry
     * moves its files in the review.
     */
    CONTRACT(
        id = "contract",
        title = "The contract",
        kicker = "What other code and other systems rely on: the API's shapes and the data's schema.",
        areas = listOf(ChangeArea.CONTRACT, ChangeArea.DATA),
    ),

    CORE(
        id = "core",
        title = "The core",
        kicker = "The behavior behind the contract.",
        areas = listOf(ChangeArea.BACKEND),
    ),

    CONFIG(
        id = "config",
        title = "Configuration and infrastructure",
        kicker = "Settings, dependencies and what the code is deployed on.",
        areas = listOf(ChangeArea.CONFIG, ChangeArea.INFRA),
    ),

    CALLERS(
        id = "callers",
        title = "The callers",
        kicker = "The frontend that drives the code above.",
        areas = listOf(ChangeArea.FRONTEND),
    ),

    TESTS(
        id = "tests",
        title = "Tests",
        kicker = "What checks the code above. Each file says which change it checks.",
        areas = listOf(ChangeArea.TEST),
    ),

    TOOLING(
        id = "tooling",
        title = "Tooling",
        kicker = "Scripts and checks around the code.",
        areas = listOf(ChangeArea.TOOLING),
    ),

    DOCS(
        id = "docs",
        title = "Documentation",
        kicker = "What is written about the code.",
        areas = listOf(ChangeArea.DOCS),
    ),

    GENERATED(
        id = "generated",
        title = "Generated files",
        kicker = "Written by a tool: read what they are made from instead.",
        areas = listOf(ChangeArea.GENERATED),
    );

    /** A file's place within its layer, by its area; areas the layer does not list come last. */
    fun rank(area: String): Int {
        // In CONTRACT, a contract file ranks 0, a data file 1, and any other area 2.
        val index = areas.indexOfFirst { it.id == area }
        return if (index < 0) areas.size else index
    }

    companion object {
        /**
         * An area no layer lists falls into CORE; an area listed by two layers goes to the one
         * declared first.
         */
        fun of(area: String): ReadingLayer =
            entries.firstOrNull { layer -> area in layer.areas.map { it.id } } ?: CORE
    }
}
