package com.telnoza.ai.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.UiMsg

class ChatScreenItemContent(
    private val items: List<Any>,
    private val clip: ClipboardManager,
    private val vm: MainVM
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Every entry must be a UiMsg, or this cast throws ClassCastException.
        val msgItem = items[index] as UiMsg
        // Only the exact role "user" gets the user bubble; any other role renders as AI.
        if (msgItem.role == "user") {
            UserBubble(msgItem.content)
        } else {
            AiBubble(
                msg = msgItem,
                onCopy = {
                    clip.setText(AnnotatedString(msgItem.content))
                    vm.toast("已复制")
                },
                onRegenerate = { vm.regenerate() }
            )
        }
    }
}
