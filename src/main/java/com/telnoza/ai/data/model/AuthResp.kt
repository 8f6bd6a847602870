/*
 * Pairs an auth token with its user, decoded from JSON.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResp(val token: String, val user: UserDto)
