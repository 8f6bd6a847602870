/*
 * Shows a fixed hint message through vm.toast each time it is invoked.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class SwipeHintToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("在对话页左滑查看") }
}
