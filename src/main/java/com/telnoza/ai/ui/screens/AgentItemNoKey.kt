/*
 * Key function that returns null for every AgentItem it receives.
 */
package com.telnoza.ai.ui.screens

private object AgentItemNoKey : (AgentItem) -> Any? {
    override fun invoke(item: AgentItem) = null
}
