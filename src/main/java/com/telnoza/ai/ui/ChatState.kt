/*
 * Immutable chat screen state, changed by copying; conversationId and error default to null.
 */
package com.telnoza.ai.ui

data class ChatState(
    val messages: List<UiMsg> = emptyList(),
    val conversationId: Long? = null,
    val sending: Boolean = false,
    val mode: String = "fast",
    val input: String = "",
    val error: String? = null,
)
