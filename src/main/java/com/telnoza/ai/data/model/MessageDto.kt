/*
 * Serializable message record; a missing id decodes as 0.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageDto(
    val id: Long = 0,
    val role: String,
    val content: String,
)
