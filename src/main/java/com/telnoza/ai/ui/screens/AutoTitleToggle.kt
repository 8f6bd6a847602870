/*
 * Passes each Boolean it receives to onChanged under the key "autoTitle".
 */
package com.telnoza.ai.ui.screens

class AutoTitleToggle(private val onChanged: (String, Any) -> Unit) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { onChanged("autoTitle", v) }
}
