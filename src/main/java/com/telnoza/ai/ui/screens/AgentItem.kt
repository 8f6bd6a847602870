/*
 * Immutable value record for one agent entry: its name, description, category, icon and featured
 * flag.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class AgentItem(
    val name: String,
    val desc: String,
    val cat: String,
    val icon: ImageVector,
    val featured: Boolean,
)
