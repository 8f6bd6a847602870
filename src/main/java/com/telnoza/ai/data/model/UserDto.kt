/*
 * Serializable user record whose dailyQuota is read and written under the name daily_quota and
 * defaults to 100.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Long = 0,
    val phone: String = "",
    val nickname: String = "",
    @SerialName("daily_quota")
    val dailyQuota: Int = 100,
)
