/*
 * Renders the settings page and the row composables that other screens share. Each switch shows a
 * value from prefs, and its toggle goes through a handler built from onChange. The screen keeps no
 * state of its own, so a switch moves only after the caller recomposes with updated prefs. PageBar
 * and NavRow are internal, and ImageScreen and MeScreen reuse them.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.data.local.Prefs
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.components.IconBtn
import com.telnoza.ai.ui.components.SettingsGroup
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Canvas
import com.telnoza.ai.ui.theme.Danger
import com.telnoza.ai.ui.theme.Line2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.util.tapNoRipple

/**
 * 设置页：开关读 prefs，改动经 onChange 交给 MainVM.applyPref 持久化；其余行只弹提示。
 */
@Composable
fun SettingsScreen(vm: MainVM, prefs: Prefs, onBack: () -> Unit, onChange: (String, Any) -> Unit) {
    Column(Modifier.fillMaxSize().background(Canvas).verticalScroll(rememberScrollState())) {
        PageBar("设置", onBack)
        SettingsGroup("对话") {
            // The switch is controlled: if the change never reaches prefs, it snaps back to the
            // old value on the next composition.
            SwitchRow("流式输出", prefs.streaming, StreamingToggle(onChange))
            SwitchRow("自动生成标题", prefs.autoTitle, AutoTitleToggle(onChange))
            SwitchRow("本地保存历史", prefs.localHistory, LocalHistoryToggle(onChange))
            SwitchRow("震动反馈", prefs.haptic, HapticToggle(onChange))
        }
        SettingsGroup("个性化") {
            // The scale is shown with an x suffix, so a scale of 1.2 reads "1.2x".
            NavRow("字号", "${prefs.fontScale}x", FontSizeToast(vm))
            // The theme value is fixed text, not read from prefs.
            NavRow("主题", "浅色", LightThemeToast(vm))
            // style and model show their stored values as they are; tapping only calls the vm
            // handler.
            NavRow("回答风格", prefs.style, StyleToast(vm))
            NavRow("模型", prefs.model, CurrentModelToast(vm))
            NavRow("音色", null, VoiceToast(vm))
            NavRow("清除缓存", null, ClearedToast(vm))
        }
        SettingsGroup("关于") {
            NavRow("版本", null, VersionToast(vm))
            NavRow("检查更新", null, LatestVersionToast(vm))
            NavRow("隐私政策", null, PrivacyToast(vm))
            NavRow("用户协议", null, AgreementToast(vm))
            NavRow("帮助与反馈", null, HelpToast(vm))
        }
        SettingsGroup("账号") {
            // The Danger colour sets logout apart from the neutral rows; its handler comes from
            // LogoutAction(vm).
            NavRow("退出登录", null, LogoutAction(vm), color = Danger)
        }
        Spacer(Modifier.height(30.dp))
    }
}

// 子页顶栏：返回 + 标题
@Composable
internal fun PageBar(title: String, onBack: () -> Unit) {
    // The fixed 50.dp height matches NavRow and SwitchRow, so sub-page headers and rows line up.
    Row(Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconBtn(Icons.Outlined.ChevronLeft, "返回", onClick = onBack)
        // Negative letter spacing tightens the bold title slightly.
        Text(title, color = Txt1, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp)
    }
}

// 可点行：标题、可选的当前值、右箭头
@Composable
internal fun NavRow(label: String, value: String?, onClick: () -> Unit, color: Color = Txt1) {
    // The whole 50.dp row is the click target through tapNoRipple, not just the label.
    Row(Modifier.fillMaxWidth().height(50.dp).tapNoRipple(onClick), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label the remaining width, which pushes the value and chevron to
        // the right edge.
        Text(label, Modifier.weight(1f), color = color, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
        // A null value hides the value text; the chevron always shows.
        if (value != null) Text(value, color = Txt3, fontSize = 12.sp)
        Icon(Icons.Outlined.ChevronRight, null, Modifier.size(16.dp), tint = Txt3)
    }
}

/**
 * Only the Switch is toggleable; tapping the label does nothing.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().height(50.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Txt1, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
        // The track uses Brand when on and Line2 when off, matching the rest of the theme.
        Switch(checked, onChange, colors = SwitchDefaults.colors(checkedTrackColor = Brand, uncheckedTrackColor = Line2))
    }
}
