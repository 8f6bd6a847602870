/*
 * Adapts an item-to-key function to list positions by applying it to items[index].
 */
package com.telnoza.ai.ui.screens

class ChatScreenItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
