/*
 * Describes app settings read from JSON via kotlinx.serialization, with snake_case keys mapped to
 * camelCase properties.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A default value applies whenever its JSON key is absent.
 */
@Serializable
data class AppConfig(
    @SerialName("model_name") val modelName: String = "亚力坤",
    @SerialName("model_desc") val modelDesc: String = "亚力坤大模型 · 免费使用",
    @SerialName("register_open") val registerOpen: Boolean = true,
    val version: String = "1.0.0",
    val notice: String = ""
)
