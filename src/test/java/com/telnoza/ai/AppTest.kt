package com.telnoza.ai

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telnoza.ai.data.api.Api
import com.telnoza.ai.data.local.PrefStore
import com.telnoza.ai.data.local.Prefs
import com.telnoza.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launches MainActivity as Android would, against the backend stand-in, from a cleared store. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    val ctx: QiLiApp get() = ApplicationProvider.getApplicationContext()
    val account = "u" + System.nanoTime().toString().takeLast(9)

    @Before fun clearStore() {
        Api.baseUrl = stub.baseUrl
        Api.setToken(null)
        QiLiApp.clearCrash(ctx)
        val d = Prefs()
        runBlocking {
            PrefStore.clearToken(ctx); PrefStore.setModel(ctx, d.model); PrefStore.setStyle(ctx, d.style)
            PrefStore.setStreaming(ctx, d.streaming); PrefStore.setAutoTitle(ctx, d.autoTitle)
            PrefStore.setFontScale(ctx, d.fontScale); PrefStore.setHaptic(ctx, d.haptic); PrefStore.setLocalHistory(ctx, d.localHistory)
        }
    }

    @After fun close() { scenario?.close() }

    /** Starts (or restarts) the activity; with a session, one is registered and stored first. */
    fun launch(session: Boolean = false, wait: String = if (session) "发消息或按住说话…" else "登录后开始对话") {
        if (session) runBlocking { ctx.repo.register(account, "secret1", null) }
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(wait)
    }

    fun waitFor(text: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    fun waitGone(text: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    fun waitForDesc(desc: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
    fun text(t: String): SemanticsNodeInteraction = rule.onNodeWithText(t)
    fun click(t: String) { waitFor(t); rule.onNodeWithText(t).performClick(); rule.waitForIdle() }
    fun clickDesc(d: String) { waitForDesc(d); rule.onNodeWithContentDescription(d).performClick(); rule.waitForIdle() }

    companion object {
        val stub: StubServer by lazy { StubServer.start(0) }
    }
}
