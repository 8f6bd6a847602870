/*
 * Turns an index into the key computed for that category string.
 */
package com.telnoza.ai.ui.screens

private class CategoryItemKey(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
