/*
 * Passes each Boolean it receives to onChanged under the key "localHistory".
 */
package com.telnoza.ai.ui.screens

class LocalHistoryToggle(private val onChanged: (String, Any) -> Unit) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { onChanged("localHistory", v) }
}
