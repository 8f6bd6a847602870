/*
 * Shows a fixed message through vm.toast whenever this no-argument callback runs.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class PasswordToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("修改密码") }
}
