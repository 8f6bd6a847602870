/*
 * One displayed chat message, flagged while it streams or after it fails.
 */
package com.telnoza.ai.ui

data class UiMsg(
    val id: Long = System.nanoTime(),
    val role: String,
    val content: String = "",
    val streaming: Boolean = false,
    val failed: Boolean = false,
)
