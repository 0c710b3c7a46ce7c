/*
 * Supplies the reading layout of a base-to-head change through a suspending call.
 */
package com.altatix.codereview.briefing

import com.altatix.client.response.SneakResponse

/** Lays out a change for reading; handed in by the library's caller. */
interface ChangeBriefing {
    suspend fun sneak(base: String, head: String): SneakResponse
}
