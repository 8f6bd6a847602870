package com.telnoza.ai.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private at top level, so only this file can use it.
 */
private data class TabItem(val key: String, val label: String, val icon: ImageVector)
