/*
 * Key function that returns null for every category string it receives.
 */
package com.telnoza.ai.ui.screens

private object CategoryItemNoKey : (String) -> Any? {
    override fun invoke(item: String) = null
}
