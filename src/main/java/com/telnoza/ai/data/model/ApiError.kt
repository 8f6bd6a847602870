package com.telnoza.ai.data.model

import kotlinx.serialization.Serializable

// ============= 通用 =============
@Serializable data class ApiError(val code: Int = 0, val msg: String = "")
