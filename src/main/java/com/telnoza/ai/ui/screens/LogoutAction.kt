/*
 * Calls vm.logout() each time this no-argument callback is invoked, with nothing else.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.MainVM

class LogoutAction(private val vm: MainVM) : () -> Unit {
    override fun invoke() { vm.logout() }
}
