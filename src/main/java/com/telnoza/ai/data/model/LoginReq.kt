/*
 * Serializable login request; phone and password have no defaults, so both are required.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginReq(val phone: String, val password: String)
