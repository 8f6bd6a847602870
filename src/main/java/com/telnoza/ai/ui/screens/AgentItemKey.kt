/*
 * Turns an index into the key computed for that list item.
 */
package com.telnoza.ai.ui.screens

private class AgentItemKey(
    private val key: (AgentItem) -> Any?,
    private val items: List<AgentItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
