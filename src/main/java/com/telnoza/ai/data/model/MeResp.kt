/*
 * Serializable current-user reply; when used is absent, it is built with UsedDto's no-argument
 * constructor.
 */
package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MeResp(val user: UserDto, val used: UsedDto = UsedDto())
