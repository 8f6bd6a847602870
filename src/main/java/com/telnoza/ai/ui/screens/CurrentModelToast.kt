/*
 * Shows a fixed model-name message through vm.toast each time it is invoked.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class CurrentModelToast(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.toast("当前模型：晨星") }
}
