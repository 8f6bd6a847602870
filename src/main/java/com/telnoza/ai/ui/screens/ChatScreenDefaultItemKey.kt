/*
 * Supplies a function object that maps any item, including null, to a null key.
 */
package com.telnoza.ai.ui.screens

object ChatScreenDefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
