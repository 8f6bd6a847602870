/*
 * Wraps FileDto entries under the JSON key list, which decodes to an empty list when absent.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FileList(val list: List<FileDto> = emptyList())
