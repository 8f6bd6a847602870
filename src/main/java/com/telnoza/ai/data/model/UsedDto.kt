/*
 * Serializable holder of msg, tokens and images counts, each zero when absent.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UsedDto(val msg: Int = 0, val tokens: Int = 0, val images: Int = 0)
