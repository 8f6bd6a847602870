/*
 * Shows a fixed name-and-version message through vm.toast each time it is invoked.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class VersionToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("示例助手 v1.0.0") }
}
