/*
 * Draws the chat screen: a top bar, a message area that shows either sample prompts or a lazy
 * message list, and an input area with mode chips, a text field and a send button. Everything it
 * shows is read from the ChatState passed in, and each user action is handed to MainVM (send,
 * setMode, setInput, stopGenerating, toast). The screen itself keeps only the list scroll state
 * and whether the input has focus. The list scrolls to the bottom whenever a message is added or
 * the last message's text grows while streaming. AiBubble switches between typing dots, live text
 * with a cursor, and finished text with an action row.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telnoza.ai.data.local.Prefs
import com.telnoza.ai.ui.ChatState
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.UiMsg
import com.telnoza.ai.ui.components.BrandLogo
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Line2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.ui.theme.Txt4
import com.telnoza.ai.util.MarkdownView
import com.telnoza.ai.util.tapNoRipple

/**
 * Stateless apart from scroll and focus: every recomposition redraws from state, and onOpenDrawer
 * and onOpenCall are wired only to the two top-bar buttons.
 */
@Composable
fun ChatScreen(
    vm: MainVM,
    state: ChatState,
    prefs: Prefs,
    onOpenDrawer: () -> Unit,
    onOpenCall: () -> Unit,
) {
    // Remembered here rather than inside the LazyColumn so the LaunchedEffect below can scroll the
    // same list the LazyColumn uses.
    val listState = rememberLazyListState()
    // 流式：最后一条内容的字符数变化就滚到底
    val lastContentLen = state.messages.lastOrNull()?.content?.length ?: 0
    // Restarts when the message count changes or the last message's length changes. For example, a
    // streamed chunk that takes the last reply from 40 to 55 characters restarts the effect and
    // scrolls again. An edit to an earlier message alone does not. The isNotEmpty guard matters
    // because lastIndex is -1 on an empty list, and runCatching keeps a failed or interrupted
    // scroll from propagating.
    LaunchedEffect(state.messages.size, lastContentLen) {
        if (state.messages.isNotEmpty()) runCatching { listState.scrollToItem(state.messages.lastIndex) }
    }

    // Read once here and handed to the per-item content builder, so each message row uses the same
    // clipboard.
    val clipboard = LocalClipboardManager.current
    // Set by the text field's onFocusChanged and read by the input container to choose its
    // background and border.
    var inputFocused by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(Bg)) {
        // ── 顶栏：历史 / 亚力坤▾ / 通话 ──
        Row(
            Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).tapNoRipple(onOpenDrawer),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Menu, "历史", Modifier.size(23.dp), tint = Txt1) }

            // weight(1f) takes all width between the two 40dp buttons; since both sides are equal,
            // the title stays centred on screen.
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("亚力坤", color = Txt1, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp)
                Spacer(Modifier.width(4.dp))
                Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(19.dp), tint = Txt3)
            }

            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).tapNoRipple(onOpenCall),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Call, "通话", Modifier.size(21.dp), tint = Txt1) }
        }

        // weight(1f) gives the message area whatever height the top bar and input area leave,
        // which keeps the input pinned to the bottom.
        Box(Modifier.weight(1f)) {
            if (state.messages.isEmpty()) {
                // A tapped prompt goes straight to vm.send with its text and does not pass through
                // the input field.
                WelcomeView(onPick = { vm.send(it) })
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(17.dp),
                ) {
                    // The builder's result is called once per row with the item scope and index.
                    val content = ChatScreenItemContent(state.messages, clipboard, vm)
                    // Keying by message id ties item state and position to the message rather than
                    // its index. LazyColumn requires these keys to be unique.
                    items(state.messages.size, key = { state.messages[it].id }) { content(this, it) }
                }
            }
        }

        // ── 输入区 ──
        Column(Modifier.fillMaxWidth().background(Bg).padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 12.dp)) {
            // Each chip passes its key to vm.setMode and is highlighted only when state.mode
            // equals that key. With state.mode "expert", only 专家 is dark; a mode matching none of
            // the three keys highlights no chip.
            Row(Modifier.padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                ModeChip("快速", "fast", state.mode) { vm.setMode(it) }
                ModeChip("专家", "expert", state.mode) { vm.setMode(it) }
                ModeChip("任务", "task", state.mode) { vm.setMode(it) }
            }

            // Focused, the box turns Bg with a 1dp Line2 border; unfocused, it is Fill with no
            // border. The border comes after clip and background and before padding, so it traces
            // the rounded outer edge.
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(21.dp))
                    .background(if (inputFocused) Bg else Fill)
                    .then(if (inputFocused) Modifier.border(1.dp, Line2, RoundedCornerShape(21.dp)) else Modifier)
                    .padding(start = 15.dp, end = 9.dp, top = 10.dp, bottom = 9.dp)
            ) {
                // The box grows with the text from 23dp up to 96dp. The placeholder is drawn
                // beneath the field in the same Box and only while input is empty, so the first
                // typed character hides it.
                Box(Modifier.fillMaxWidth().heightIn(min = 23.dp, max = 96.dp)) {
                    if (state.input.isEmpty()) {
                        Text("发消息或按住说话…", color = Txt3, fontSize = 14.sp, lineHeight = 21.sp)
                    }
                    // A controlled field: typed text appears only after vm::setInput updates
                    // state.input and the screen recomposes with the new value.
                    BasicTextField(
                        value = state.input,
                        onValueChange = vm::setInput,
                        modifier = Modifier.fillMaxWidth().onFocusChanged { inputFocused = it.isFocused },
                        textStyle = TextStyle(color = Txt1, fontSize = 14.sp, lineHeight = 21.sp),
                        cursorBrush = SolidColor(Brand),
                        maxLines = 5,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Mic, "语音", Modifier.size(20.dp).tapNoRipple { vm.toast("语音输入中…") }, tint = Txt2)
                    Spacer(Modifier.width(13.dp))
                    Icon(Icons.Outlined.CameraAlt, "拍照", Modifier.size(20.dp).tapNoRipple { vm.toast("打开相机") }, tint = Txt2)
                    Spacer(Modifier.width(13.dp))
                    Icon(Icons.Outlined.Add, "更多", Modifier.size(21.dp).tapNoRipple { vm.toast("选择图片或文件") }, tint = Txt2)
                    Spacer(Modifier.weight(1f))
                    // Blank input such as "   " gives a grey button. While sending, the button
                    // stays coloured even with empty input, so the stop action remains visible.
                    // The one tap handler either stops generation or calls vm.send() with no
                    // argument.
                    SendButton(sending = state.sending, enabled = state.input.isNotBlank()) {
                        if (state.sending) vm.stopGenerating() else vm.send()
                    }
                }
            }
        }
    }
}

/**
 * A chip is "on" when current equals its key. On uses a dark fill with white text; off uses Fill
 * with Txt2.
 */
@Composable
private fun ModeChip(label: String, key: String, current: String, onPick: (String) -> Unit) {
    val on = current == key
    Box(
        Modifier.clip(RoundedCornerShape(13.dp))
            .background(if (on) Color(0xFF111318) else Fill)
            .tapNoRipple { onPick(key) }
            .padding(horizontal = 12.dp, vertical = 5.dp),
    ) {
        Text(label, color = if (on) Color.White else Txt2, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * active is true when sending or enabled. While sending, the button shows a small white square
 * instead of the arrow.
 */
@Composable
private fun SendButton(sending: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val active = sending || enabled
    Box(
        Modifier.size(32.dp).clip(RoundedCornerShape(50))
            .background(if (active) Brand else Color(0xFFD8DCE3))
            .tapNoRipple(onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (sending) Box(Modifier.size(10.dp).background(Color.White, RoundedCornerShape(2.dp)))
        else Icon(Icons.Filled.ArrowUpward, "发送", Modifier.size(18.dp), tint = Color.White)
    }
}

/**
 * Each of the four fixed prompts passes its exact text to onPick.
 */
@Composable
private fun WelcomeView(onPick: (String) -> Unit) {
    val prompts = listOf("帮我写一份季度工作总结", "用通俗的话解释什么是大模型", "给三年级孩子制定一周学习计划", "为什么睡醒后还是觉得很累")
    Column(Modifier.fillMaxSize().padding(horizontal = 22.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        BrandLogo(size = 64, corner = 22)
        Spacer(Modifier.height(20.dp))
        Text("有什么我能帮你的吗？", color = Txt1, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.7).sp)
        Spacer(Modifier.height(9.dp))
        Text("AI 生成可能有误，请注意核实", color = Txt3, fontSize = 12.5.sp)
        Spacer(Modifier.height(26.dp))
        prompts.forEach { p ->
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Fill)
                    .tapNoRipple { onPick(p) }
                    .padding(horizontal = 15.dp, vertical = 13.dp),
            ) { Text(p, color = Txt2, fontSize = 13.5.sp, lineHeight = 20.sp) }
            Spacer(Modifier.height(9.dp))
        }
    }
}

/**
 * Right-aligned and at most 290dp wide. The smaller 5dp bottom-end corner gives the bubble its
 * tail on the sender's side.
 */
@Composable
internal fun UserBubble(text: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        Box(
            Modifier
                .widthIn(max = 290.dp)
                .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomEnd = 5.dp, bottomStart = 18.dp))
                .background(Brand)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            Text(text, color = Color.White, fontSize = 14.5.sp, lineHeight = 22.sp, letterSpacing = (-0.1).sp)
        }
    }
}

/**
 * Four visual states: streaming with no text shows TypingDots; streaming with text shows markdown
 * plus a ▍ cursor; finished and not failed adds the action row; failed shows only the markdown.
 */
@Composable
internal fun AiBubble(msg: UiMsg, onCopy: () -> Unit, onRegenerate: () -> Unit) {
    // Used only for per-code-block copying inside MarkdownView. Whole-message copying goes through
    // onCopy.
    val clipboard = LocalClipboardManager.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // 品牌头像
        BrandLogo(size = 28, corner = 10)
        Spacer(Modifier.width(9.dp))
        Column(Modifier.weight(1f)) {
            Text("亚力坤", color = Txt3, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 6.dp))
            if (msg.streaming && msg.content.isEmpty()) {
                TypingDots()
            } else {
                // Tapping 复制 on a code block copies just that block. This is separate from
                // onCopy, which copies the whole message.
                MarkdownView(content = msg.content, onCopyCode = { clipboard.setText(AnnotatedString(it)) })
                // The action row is withheld until streaming ends, so copy and regenerate act only
                // on a complete reply.
                if (msg.streaming) {
                    Text("▍", color = Txt3, fontSize = 14.sp)
                } else if (!msg.failed) {
                    Spacer(Modifier.height(11.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(17.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Outlined.ContentCopy, "复制", Modifier.size(16.dp).tapNoRipple(onCopy), tint = Txt4)
                        Icon(Icons.Outlined.Refresh, "重新生成", Modifier.size(16.dp).tapNoRipple(onRegenerate), tint = Txt4)
                        Icon(Icons.Outlined.ThumbUp, "赞", Modifier.size(16.dp).tapNoRipple {}, tint = Txt4)
                        Icon(Icons.Outlined.ThumbDown, "踩", Modifier.size(16.dp).tapNoRipple {}, tint = Txt4)
                    }
                }
            }
        }
    }
}

/**
 * Three dots fade their alpha from 0.3 to 1 over 600ms and back, repeating forever.
 */
@Composable
private fun TypingDots() {
    val transition = rememberInfiniteTransition(label = "dots")
    Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // Dot i's tween is delayed by i*180ms (0, 180 and 360ms), which staggers the fades into a
        // wave. Each dot's animation has its own label, a0 to a2.
        repeat(3) { i ->
            val a by transition.animateFloat(
                initialValue = 0.3f, targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(600, delayMillis = i * 180, easing = LinearEasing), RepeatMode.Reverse),
                label = "a$i"
            )
            Box(Modifier.size(6.dp).clip(RoundedCornerShape(50)).background(Txt4.copy(alpha = a)))
        }
    }
}
