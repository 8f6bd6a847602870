/*
 * Shows a fixed theme message through vm.toast each time it is invoked.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class LightThemeToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("当前仅支持浅色") }
}
