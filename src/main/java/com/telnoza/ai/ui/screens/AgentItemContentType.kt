/*
 * Maps a list index to its item's content type through the given function.
 */
package com.telnoza.ai.ui.screens

private class AgentItemContentType(
    private val contentType: (AgentItem) -> Any?,
    private val items: List<AgentItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
