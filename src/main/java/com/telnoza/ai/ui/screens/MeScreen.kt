/*
 * Shows the profile tab: a header from app.user, a usage card from app.usedMsg and app.quota, and
 * grouped NavRows. Most rows get their click handlers from functions that take vm, and only the
 * Settings row navigates, through onOpenSettings. The screen only reads AppState and makes no
 * requests of its own.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.AppState
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.components.BrandLogo
import com.telnoza.ai.ui.components.SettingsGroup
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Canvas
import com.telnoza.ai.ui.theme.Line2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.ui.theme.Txt3

/**
 * 我的：账号信息、今日用量，以及各入口行。
 */
@Composable
fun MeScreen(vm: MainVM, app: AppState, onOpenSettings: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Canvas).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 22.dp), verticalAlignment = Alignment.CenterVertically) {
            BrandLogo(size = 56, corner = 20, mono = true)
            Spacer(Modifier.width(14.dp))
            Column {
                // While app.user is null, both nickname and phone render as empty text rather than
                // a placeholder.
                Text(app.user?.nickname ?: "", color = Txt1, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(4.dp))
                Text(app.user?.phone ?: "", color = Txt3, fontSize = 12.sp)
            }
        }
        // 今日用量：已用 / 每日额度
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp).clip(RoundedCornerShape(15.dp)).background(Bg).padding(14.dp)) {
            Text("今日用量", color = Txt2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // For example, 3 used against a quota of 20 reads "3 / 20 条".
            Text("${app.usedMsg} / ${app.quota} 条", color = Txt1, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            LinearProgressIndicator(
                progress = { if (app.quota > 0) app.usedMsg.toFloat() / app.quota else 1f },
                modifier = Modifier.fillMaxWidth(), color = Brand, trackColor = Line2,
            )
        }
        SettingsGroup("账号") {
            // The handler factories run on every composition, so each recomposition builds new
            // click lambdas.
            NavRow("修改昵称", null, NicknameToast(vm))
            NavRow("修改密码", null, PasswordToast(vm))
        }
        SettingsGroup("我的内容") {
            // None of the content rows here open a screen; each click goes through a handler built
            // from vm.
            NavRow("我的收藏", null, FavoritesToast(vm))
            NavRow("作品库", null, LibraryToast(vm))
            NavRow("私密空间", null, PrivateSpaceLockedToast(vm))
            NavRow("历史对话", null, SwipeHintToast(vm))
        }
        SettingsGroup("通用") {
            // The only row on this tab that navigates.
            NavRow("设置", null, onOpenSettings)
        }
        // Bottom padding so the last group can scroll clear of the screen edge.
        Spacer(Modifier.height(30.dp))
    }
}
