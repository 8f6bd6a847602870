/*
 * Draws one chat message as a lazy-list item. The instance keeps the message list, the clipboard
 * and the view model, and each invoke picks a bubble for the message at the given index. The copy
 * action writes the message text to the clipboard, then shows a toast through the view model. The
 * regenerate action calls the view model's regenerate.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.UiMsg

class ChatScreenItemContent(
    private val items: List<UiMsg>,
    private val clip: ClipboardManager,
    private val vm: MainVM
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val msgItem = items[index]
        // Only the exact role "user" gets a UserBubble; any other role, such as "assistant", falls
        // through to AiBubble.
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
