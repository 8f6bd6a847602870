/*
 * Serializable record of one file's fields.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys size_bytes and created_at are optional; when they are absent, the properties take
 * their defaults.
 */
@Serializable
data class FileDto(
    val id: Long,
    val name: String,
    val kind: String,
    @SerialName("size_bytes") val sizeBytes: Long = 0,
    @SerialName("created_at") val createdAt: String = ""
)
