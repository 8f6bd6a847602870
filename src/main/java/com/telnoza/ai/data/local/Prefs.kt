package com.telnoza.ai.data.local

// ============= 本地偏好 =============
data class Prefs(
    val token: String = "",
    val nickname: String = "",
    val phone: String = "",
    val model: String = "亚力坤",
    val style: String = "简洁",
    val streaming: Boolean = true,
    val autoTitle: Boolean = true,
    val fontScale: Float = 1.0f,
    val haptic: Boolean = true,
    val localHistory: Boolean = true,
)
