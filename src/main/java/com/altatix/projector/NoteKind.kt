/*
 * Three kinds of note, each carrying a string id.
 */
package com.altatix.projector

enum class NoteKind(val id: String) {
    CONTEXT("context"),

    VERIFY("verify"),

    FLAG("flag"),
}
