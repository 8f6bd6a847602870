/*
 * Defines a private factory for a key function that returns each message's id.
 */
package com.telnoza.ai.ui.screens

import com.telnoza.ai.ui.UiMsg

@Suppress("FunctionName")
private fun ChatScreenMsgId(): (UiMsg) -> Any = { it.id }
