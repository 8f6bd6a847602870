/*
 * Passes each Boolean it receives to onChanged under the key "haptic".
 */
package com.telnoza.ai.ui.screens

class HapticToggle(private val onChanged: (String, Any) -> Unit) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { onChanged("haptic", v) }
}
