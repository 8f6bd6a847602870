/*
 * Immutable app-wide UI state with defaults for a fresh, logged-out session; any change means
 * copying it with new values.
 */
package com.telnoza.ai.ui

import com.telnoza.ai.data.local.Prefs
import com.telnoza.ai.data.model.UserDto

data class AppState(
    val booted: Boolean = false,
    val loggedIn: Boolean = false,
    val prefs: Prefs = Prefs(),
    val user: UserDto? = null,
    val usedMsg: Int = 0,
    val quota: Int = 100,
    val modelName: String = "亚力坤",
    val toast: String? = null,
)
