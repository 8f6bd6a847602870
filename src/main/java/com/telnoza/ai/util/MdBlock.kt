package com.telnoza.ai.util

/**
 * Sealed, so a when over blocks must cover every kind.
 */
sealed class MdBlock {
    data class Heading(val text: String, val level: Int) : MdBlock()
    data class Para(val text: String) : MdBlock()
    data class Bullet(val items: List<String>) : MdBlock()
    data class NumList(val items: List<Pair<String, String>>) : MdBlock()
    data class Code(val lang: String, val code: String) : MdBlock()
}
