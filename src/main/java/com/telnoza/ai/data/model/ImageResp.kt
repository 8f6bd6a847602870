/*
 * Serializable image result holding URLs, prompt and size; missing fields decode as empty.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageResp(val urls: List<String> = emptyList(), val prompt: String = "", val size: String = "")
