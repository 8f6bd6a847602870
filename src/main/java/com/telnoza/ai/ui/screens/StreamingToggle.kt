/*
 * Passes each Boolean it receives to onChanged under the key "streaming".
 */
package com.telnoza.ai.ui.screens

class StreamingToggle(private val onChanged: (String, Any) -> Unit) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { onChanged("streaming", v) }
}
