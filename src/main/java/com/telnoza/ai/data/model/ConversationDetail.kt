/*
 * One conversation plus its messages; absent messages decode as an empty list.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationDetail(
    val conversation: ConversationDto,
    val messages: List<MessageDto> = emptyList()
)
