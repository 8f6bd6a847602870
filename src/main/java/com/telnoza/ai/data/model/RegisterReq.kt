/*
 * Serializable registration data; nickname and deviceId default to null, and deviceId is
 * serialized under the name device_id.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterReq(
    val phone: String,
    val password: String,
    val nickname: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
)
