/*
 * Chooses one of three top-level views from MainVM state: a spinner until the app has booted, the
 * auth screen until the user is logged in, and then the main shell. The shell keeps its own UI
 * flags (tab, drawer, call, settings, image page) in remembered Compose state and picks a content
 * screen by checking them in a fixed order. The history drawer, call screen and toast are drawn
 * over that content inside the same Box. Callbacks given to child screens either flip these flags
 * or forward to MainVM methods.
 */
package com.telnoza.ai.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telnoza.ai.data.model.ConversationDto
import com.telnoza.ai.ui.components.ToastBar
import com.telnoza.ai.ui.screens.AgentScreen
import com.telnoza.ai.ui.screens.AuthScreen
import com.telnoza.ai.ui.screens.CallScreen
import com.telnoza.ai.ui.screens.ChatScreen
import com.telnoza.ai.ui.screens.CreateScreen
import com.telnoza.ai.ui.screens.DriveScreen
import com.telnoza.ai.ui.screens.HistoryDrawer
import com.telnoza.ai.ui.screens.ImageScreen
import com.telnoza.ai.ui.screens.MeScreen
import com.telnoza.ai.ui.screens.SettingsScreen
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.util.tapNoRipple
import kotlinx.coroutines.delay

/**
 * Each key must match a string compared in AppShell's when. List order sets the left-to-right
 * order of the bottom bar.
 */
private val TABS = listOf(
    TabItem("chat", "对话", Icons.Outlined.ChatBubbleOutline),
    TabItem("agent", "智能体", Icons.Outlined.SmartToy),
    TabItem("create", "创作", Icons.Outlined.AutoAwesome),
    TabItem("drive", "云盘", Icons.Outlined.Cloud),
    TabItem("me", "我的", Icons.Outlined.PersonOutline),
)

@Composable
fun MainScreen(vm: MainVM = viewModel()) {
    // Any emission from these three flows recomposes MainScreen. chat and convs are collected even
    // before login, though only AppShell uses them.
    val app by vm.app.collectAsState()
    val chat by vm.chat.collectAsState()
    val convs by vm.convs.collectAsState()

    // booted is checked before loggedIn, so the splash shows while booting whatever the login
    // state is.
    when {
        !app.booted     -> SplashScreen()
        !app.loggedIn   -> AuthScreen(vm)
        else            -> AppShell(vm, app, chat, convs)
    }
}

@Composable private fun SplashScreen() {
    Box(Modifier.fillMaxSize().background(Bg), Alignment.Center) {
        CircularProgressIndicator(Modifier.size(30.dp), color = Brand, strokeWidth = 2.5.dp)
    }
}

@Composable private fun AppShell(vm: MainVM, app: AppState, chat: ChatState, convs: List<ConversationDto>) {
    // These flags use remember rather than rememberSaveable, so they reset to their defaults
    // whenever AppShell leaves composition, for example after switching to AuthScreen and back.
    var tab by remember { mutableStateOf("chat") }
    var drawer by remember { mutableStateOf(false) }
    var call by remember { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    var imagePage by remember { mutableStateOf(false) }

    // Ordered back precedence: transient layers close one at a time, topmost first.
    BackHandler(enabled = drawer || call || settings || imagePage) {
        // With both call and drawer open, the first back press closes only the call and the second
        // closes the drawer. When all four flags are false the handler is disabled, so back goes
        // to the system default.
        when {
            call -> call = false
            drawer -> drawer = false
            imagePage -> imagePage = false
            settings -> settings = false
        }
    }

    Box(Modifier.fillMaxSize().background(Bg)) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) {
                // imagePage wins over settings, and both win over the tab. Settings opened from
                // MeScreen therefore covers the tab content while tab stays "me", and closing
                // settings shows MeScreen again.
                when {
                    imagePage     -> ImageScreen(vm) { imagePage = false }
                    settings      -> SettingsScreen(vm, app.prefs, { settings = false }, { k, v -> vm.applyPref(k, v) })
                    tab == "chat" -> ChatScreen(vm, chat, app.prefs, { drawer = true }, { call = true })
                    // The tab switches to chat before the seed is placed in the input, so the
                    // chosen prompt appears in the chat box.
                    tab == "agent"-> AgentScreen(vm) { seed -> tab = "chat"; vm.setInput(seed) }
                    tab == "create"-> CreateScreen(vm) { imagePage = true }
                    tab == "drive" -> DriveScreen(vm)
                    else          -> MeScreen(vm, app) { settings = true }
                }
            }
            // The bottom bar is hidden while settings or the image page fills the screen.
            if (!settings && !imagePage) BottomTabs(tab) { tab = it }
        }

        // The drawer is always composed and gets its visibility as a flag. New and pick close it
        // and force the chat tab so the result is visible. Delete leaves it open.
        HistoryDrawer(drawer, convs, chat.conversationId,
            onClose = { drawer = false },
            onNew = { vm.newChat(); drawer = false; tab = "chat" },
            onPick = { id -> vm.openConversation(id); drawer = false; tab = "chat" },
            onDelete = { id -> vm.deleteConversation(id) },
            onSettings = { drawer = false; settings = true })

        CallScreen(call) { call = false }

        AnimatedVisibility(app.toast != null,
            Modifier.align(Alignment.BottomCenter).padding(bottom = 100.dp),
            enter = fadeIn() + slideInVertically { it }, exit = fadeOut() + slideOutVertically { it }) {
            // The fallback keeps the text non-null while the exit animation runs after toast has
            // become null.
            ToastBar(app.toast ?: "", true)
        }
        // Keyed on the toast value, so a different toast cancels the pending delay and starts a
        // fresh 1800 ms timer. Setting an equal string again does not restart it.
        LaunchedEffect(app.toast) { if (app.toast != null) { delay(1800); vm.consumeToast() } }
    }
}

/**
 * Every tab gets equal width. The current key gets the Brand icon tint and bold label, and the
 * others are grey. Tapping the current tab still calls onPick.
 */
@Composable private fun BottomTabs(current: String, onPick: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().height(62.dp).background(Bg), verticalAlignment = Alignment.CenterVertically) {
        TABS.forEach { t ->
            val on = current == t.key
            Column(Modifier.weight(1f).fillMaxHeight().tapNoRipple { onPick(t.key) },
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Icon(t.icon, t.label, Modifier.size(24.dp),
                    tint = if (on) Brand else Color(0xFF8D94A1))
                Spacer(Modifier.height(4.dp))
                Text(t.label, color = if (on) Txt1 else Color(0xFF8D94A1), fontSize = 10.5.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium)
            }
        }
    }
}
