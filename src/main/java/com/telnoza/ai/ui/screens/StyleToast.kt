/*
 * Shows one fixed message listing three styles through vm.toast when invoked.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class StyleToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("风格：简洁 / 详细 / 幽默") }
}
