package com.telnoza.ai.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One bottom tab: its key, label and icon.
 */
data class TabItem(val key: String, val label: String, val icon: ImageVector)
