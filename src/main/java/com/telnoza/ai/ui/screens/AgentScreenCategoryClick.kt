/*
 * Click handler that, when invoked, writes its fixed category string into the shared selection
 * state.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.runtime.MutableState

internal class AgentScreenCategoryClick(
    private val category: String,
    private val categoryState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        categoryState.value = category
    }
}
