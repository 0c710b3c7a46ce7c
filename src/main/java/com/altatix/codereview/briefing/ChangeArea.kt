/*
 * Names the areas a changed file can belong to. SneakFile.area carries these ids as plain strings.
 */
package com.altatix.codereview.briefing

/** The area of the code a changed file belongs to. Each id is the entry's name in lowercase. */
enum class ChangeArea(val id: String) {
    CONTRACT("contract"),
    DATA("data"),
    BACKEND("backend"),
    CONFIG("config"),
    INFRA("infra"),
    FRONTEND("frontend"),
    TEST("test"),
    TOOLING("tooling"),
    DOCS("docs"),
    GENERATED("generated"),
}
