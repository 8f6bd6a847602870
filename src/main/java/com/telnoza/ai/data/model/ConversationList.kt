/*
 * Holds a decoded list of conversation summaries plus the has_more flag; both default when absent.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationList(
    val list: List<ConversationDto> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false
)
