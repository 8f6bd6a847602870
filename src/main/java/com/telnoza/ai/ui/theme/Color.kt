/*
 * Defines the app's fixed palette as top-level Compose colors written as ARGB hex, each with an FF
 * alpha byte so all are fully opaque; Theme.kt maps some of them into the Material color scheme.
 */
package com.telnoza.ai.ui.theme

import androidx.compose.ui.graphics.Color

/* ─── Brand ─── */
val Brand       = Color(0xFF2E6BF6)
val BrandDark   = Color(0xFF1B54D9)
val BrandLight  = Color(0xFF6B99FB)
val BrandBg     = Color(0xFFEDF3FF)
/* ─── Structure ─── */
val Bg          = Color(0xFFFFFFFF)
/**
 * Of these neutral tones, only Fill enters the Material scheme, as surfaceVariant; Line2 becomes
 * the outline color.
 */
val Canvas      = Color(0xFFF5F6F8)
val Fill        = Color(0xFFF3F4F7)
val Fill2       = Color(0xFFE9EBF0)
val Line        = Color(0xFFEDEEF1)
val Line2       = Color(0xFFE0E3E9)
/* ─── Text ─── */
val Txt1        = Color(0xFF0A0C10)
val Txt2        = Color(0xFF5F6570)
val Txt3        = Color(0xFF9CA2AE)
val Txt4        = Color(0xFFC4C9D2)
/* ─── Semantic ─── */
val Danger      = Color(0xFFC53030)
val Success     = Color(0xFF12874A)
/* ─── Code ─── */
val CodeBg      = Color(0xFF14161B)
val CodeText    = Color(0xFFC9D4E8)
/* ─── Reusable icon colors ─── */
val IconBlue1   = Color(0xFFE8F0FF)
val IconBlue2   = Color(0xFFD6E4FF)
val IconGray1   = Color(0xFFEDEFF4)
val IconGray2   = Color(0xFFDDE1E9)
val IconGrayFg  = Color(0xFF4C5260)
