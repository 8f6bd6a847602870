/*
 * Shows a full-screen voice call view, composed only while visible is true. CallContent keeps one
 * counter, seconds, that is -1 (connecting) at first, becomes 0 after 1.2 s and then goes up by
 * one each second. That counter picks the status text, formatted by formatTime, and whether
 * WaveBars is shown. The square avatar scales in a slow breathing loop, and the red round button
 * in the middle calls onEnd when tapped.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.components.CubeMark
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.BrandLight
import com.telnoza.ai.util.tapNoRipple
import kotlinx.coroutines.delay

@Composable
fun CallScreen(visible: Boolean, onEnd: () -> Unit) {
    // When visible is false CallContent leaves composition, which cancels its effect and drops its
    // remembered counter, so each new showing starts again from the connecting state.
    if (visible) CallContent(onEnd)
}

@Composable
private fun CallContent(onEnd: () -> Unit) {
    // 初始显示“正在接通”(-1)，1.2 秒后切换为计时
    var seconds by remember { mutableIntStateOf(-1) }
    // Keyed on Unit, so it launches once each time the content enters composition; the endless
    // loop stops only when that composition goes away. Example: the text reads 00:00 at about 1.2
    // s and 00:01 at about 2.2 s.
    LaunchedEffect(Unit) {
        delay(1200L)
        seconds = 0
        while (true) {
            // The value counts loop passes, not clock time, so small scheduling lag between passes
            // can add up over a long call.
            delay(1000L)
            seconds++
        }
    }

    // 呼吸光环：scale 1 <-> 1.035，1.5s
    val pulse = rememberInfiniteTransition(label = "breath")
    // Reverse mode runs 1 to 1.035 over 1500 ms and back again, so one full breath takes 3 s. It
    // is applied through graphicsLayer, which scales only the drawing, so the 120 dp layout size
    // and the spacing around it stay fixed.
    val scale by pulse.animateFloat(
        initialValue = 1f, targetValue = 1.035f,
        animationSpec = infiniteRepeatable(tween(1500, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "s"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                // 通话屏渐变: #0E1015 -> #1B2230 -> #0E1015
                Brush.verticalGradient(listOf(Color(0xFF0E1015), Color(0xFF1B2230), Color(0xFF0E1015)))
            )
    ) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {

            Spacer(Modifier.height(78.dp))
            Text("语音通话", color = Color.White.copy(alpha = 0.55f), fontSize = 13.sp, letterSpacing = 0.6.sp)

            Spacer(Modifier.height(34.dp))

            // 圆角方形头像 + 光环
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .graphicsLayer { scaleX = scale; scaleY = scale }
                    .clip(RoundedCornerShape(44.dp))
                    .background(Brush.linearGradient(listOf(Brand, BrandLight))),
                contentAlignment = Alignment.Center
            ) { CubeMark(size = 56.dp, tint = Color.White) }

            Spacer(Modifier.height(26.dp))
            Text("陈明远", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp)
            Spacer(Modifier.height(9.dp))
            // 通话时长 / 连接状态
            val statusText = if (seconds < 0) "正在接通…" else formatTime(seconds)
            // A negative counter means not yet connected; any value from 0 up is shown as mm:ss.
            Text(statusText, color = Color.White.copy(alpha = 0.5f), fontSize = 12.5.sp, letterSpacing = 0.3.sp)

            // WaveBars is composed only once seconds reaches 0, so its animations start fresh at
            // that moment.
            Spacer(Modifier.height(26.dp))
            // 语音波形动效（接通后显示）
            if (seconds >= 0) WaveBars()

            // The weight takes all leftover height in the Column, pushing the buttons and the note
            // to the bottom on any screen size.
            Spacer(Modifier.weight(1f))

            // 控制按钮
            Row(horizontalArrangement = Arrangement.spacedBy(34.dp), verticalAlignment = Alignment.CenterVertically) {
                CallBtn(Icons.Outlined.MicOff) {} // 静音（预留，功能暂未实现）
                // 挂断（红色，正圆 66dp）
                Box(
                    modifier = Modifier.size(66.dp).clip(RoundedCornerShape(50)).background(Color(0xFFF03B3B))
                        .tapNoRipple(onEnd),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Filled.CallEnd, contentDescription = "挂断", modifier = Modifier.size(28.dp), tint = Color.White) }
                CallBtn(Icons.Outlined.VolumeUp) {} // 扬声器（预留，功能暂未实现）
            }
            Spacer(Modifier.height(46.dp))
            Text("语音识别暂未接入，当前仅展示界面", color = Color.White.copy(alpha = 0.3f), fontSize = 10.5.sp)
            Spacer(Modifier.height(30.dp))
        }
    }
}

@Composable
private fun CallBtn(icon: ImageVector, onClick: () -> Unit) {
    // RoundedCornerShape(50) sets the corners to 50 percent, so the 58 dp box becomes a circle.
    // The icon has no content description.
    Box(
        modifier = Modifier.size(58.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.12f))
            .tapNoRipple(onClick),
        contentAlignment = Alignment.Center
    ) { Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White) }
}

// 语音波形动效（7 根竖条，错峰伸缩）
@Composable
private fun WaveBars() {
    // All seven bars share one transition. Each bar's start is delayed by i * 90 ms, so bar 6
    // starts 540 ms after bar 0. Each bar goes from 7 to 30 dp over 900 ms and back, which stays
    // inside the 34 dp row.
    val t = rememberInfiniteTransition(label = "wave")
    Row(
        modifier = Modifier.height(34.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        (0 until 7).forEach { i ->
            val h by t.animateFloat(
                initialValue = 7f, targetValue = 30f,
                animationSpec = infiniteRepeatable(tween(900, delayMillis = i * 90, easing = FastOutSlowInEasing), RepeatMode.Reverse),
                label = "w$i"
            )
            // The animated float is used directly as a height in dp. The row centres the bars
            // vertically, so each bar grows both up and down.
            Box(modifier = Modifier.width(3.5.dp).height(h.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.7f)))
        }
    }
}

/**
 * s / 60 gives minutes and s % 60 gives seconds, each padded to two digits, so 75 gives "01:15".
 * Minutes are not turned into hours, so 3700 gives "61:40".
 */
private fun formatTime(s: Int): String = "%02d:%02d".format(s / 60, s % 60)
