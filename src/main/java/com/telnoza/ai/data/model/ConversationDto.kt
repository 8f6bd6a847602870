/*
 * Holds one conversation summary decoded from JSON with kotlinx.serialization.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to these defaults; only id is required.
 */
@Serializable
data class ConversationDto(
    val id: Long,
    val title: String = "新对话",
    val mode: String = "fast",
    @SerialName("msg_count") val msgCount: Int = 0,
    @SerialName("updated_at") val updatedAt: String = ""
)
