/*
 * Root composable that renders MainScreen inside QiLiTheme.
 */
package com.telnoza.ai

import androidx.compose.runtime.Composable
import com.telnoza.ai.ui.MainScreen
import com.telnoza.ai.ui.theme.QiLiTheme

/** 应用根：主题包住主界面 */
@Composable
fun QiLiRoot() {
    QiLiTheme { MainScreen() }
}
