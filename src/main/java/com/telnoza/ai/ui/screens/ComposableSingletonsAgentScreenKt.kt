/*
 * Holds one shared composable lambda for a lazy-list item that only adds 16 dp of vertical space;
 * as a field on an object, every use gets the same instance.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsAgentScreenKt {
    @JvmField
    val lambda_1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
