/*
 * Maps an index to the content type of that category string.
 */
package com.telnoza.ai.ui.screens

private class CategoryItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
