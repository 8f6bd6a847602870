package com.telnoza.ai.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * As a data class, equal fields compare equal.
 */
data class CreateItem(
    val title: String,
    val desc: String,
    val icon: ImageVector,
    val blue: Boolean
)
