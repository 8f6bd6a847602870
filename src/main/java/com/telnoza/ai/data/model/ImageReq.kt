/*
 * Serializable pair of a prompt and a size string, with the size defaulting to 1024x1024.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageReq(val prompt: String, val size: String = "1024x1024")
