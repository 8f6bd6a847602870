/*
 * Serializable chat request holding message content, an optional conversation_id, and a mode that
 * defaults to "fast".
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatReq(
    val content: String,
    @SerialName("conversation_id") val conversationId: Long? = null,
    val mode: String = "fast"
)
