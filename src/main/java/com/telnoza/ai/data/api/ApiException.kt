package com.telnoza.ai.data.api

// ============= 错误 =============
class ApiException(message: String, val code: Int = 0) : Exception(message)
