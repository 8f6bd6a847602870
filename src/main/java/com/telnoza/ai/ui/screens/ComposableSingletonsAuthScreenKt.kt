/*
 * Holds one shared row-scoped composable lambda that draws a fixed short label at 11 sp in the
 * Txt3 colour; every use gets the same instance.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.telnoza.ai.ui.theme.Txt3

object ComposableSingletonsAuthScreenKt {
    @JvmField
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = "清除",
            fontSize = 11.sp,
            color = Txt3
        )
    }
}
