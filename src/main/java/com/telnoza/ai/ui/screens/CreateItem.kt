package com.telnoza.ai.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file; as a data class, equal fields compare equal.
 */
private data class CreateItem(
    val title: String,
    val desc: String,
    val icon: ImageVector,
    val blue: Boolean
)
