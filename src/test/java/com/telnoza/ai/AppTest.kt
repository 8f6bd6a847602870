/*
 * Base class for Robolectric UI tests. Before each test, clearStore points Api at the shared
 * StubServer, drops the token and any recorded crash, and writes Prefs defaults back to PrefStore.
 * Tests then use session or chatVia to seed the server, launch to start MainActivity, and the
 * waitFor and click helpers to drive the Compose tree. Each launch replaces the current scenario,
 * and @After closes the last one.
 */
package com.telnoza.ai

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
    /**
     * The activity is started by ActivityScenario rather than by the rule, hence the empty compose
     * rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    val ctx: QiLiApp get() = ApplicationProvider.getApplicationContext()
    /**
     * Unique per test instance so registrations never collide on the shared server. For example, a
     * nanoTime of 1234567890123 gives "u567890123".
     */
    val account = "u" + System.nanoTime().toString().takeLast(9)

    @Before fun clearStore() {
        // Reset every time, because a test may point Api at another server, as ChatTest does.
        Api.baseUrl = stub.baseUrl
        Api.setToken(null)
        QiLiApp.clearCrash(ctx)
        // Writing Prefs() defaults back keeps switch changes from one test out of the next.
        val d = Prefs()
        // The store is fully written before the test body launches the activity.
        runBlocking {
            PrefStore.clearToken(ctx); PrefStore.setModel(ctx, d.model); PrefStore.setStyle(ctx, d.style)
            PrefStore.setStreaming(ctx, d.streaming); PrefStore.setAutoTitle(ctx, d.autoTitle)
            PrefStore.setFontScale(ctx, d.fontScale); PrefStore.setHaptic(ctx, d.haptic); PrefStore.setLocalHistory(ctx, d.localHistory)
        }
    }

    @After fun close() { scenario?.close() }

    /**
     * Dispatches a back press on the activity, then waits for Compose to settle.
     */
    fun back() { scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }

    /** Registers [account] through the app's Repo, which stores the session as a login does. */
    fun session() = runBlocking { ctx.repo.register(account, "secret1", null) }

    /** Sends one chat message through the app's Repo and reads the whole reply. */
    fun chatVia(content: String) = runBlocking { ctx.repo.chatStream(content, null, "fast").collect {} }

    /** Starts (or restarts) the activity and waits for its first screen. */
    fun launch(wait: String = "登录后开始对话") {
        // Closing first lets a test relaunch and check what survives a restart.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The default text is the auth screen's prompt, so a plain launch() expects to land signed
        // out.
        waitFor(wait)
    }

    /**
     * Polls until some node contains the text, matching substrings by default, and throws after ms
     * milliseconds.
     */
    fun waitFor(text: String, ms: Long = 10_000, substring: Boolean = true) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    fun waitGone(text: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    fun waitForDesc(desc: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Expects exactly one matching node; several matches make its assertions fail.
     */
    fun text(t: String): SemanticsNodeInteraction = rule.onNodeWithText(t)
    /**
     * Waiting first keeps the click from racing the UI when the text has not appeared yet.
     */
    fun click(t: String) { waitFor(t); rule.onNodeWithText(t).tap() }
    fun clickDesc(d: String) { waitForDesc(d); rule.onNodeWithContentDescription(d).tap() }
    /** Scrolls the node into view where it sits in a scrolling column, then clicks it. */
    fun SemanticsNodeInteraction.tap() { runCatching { performScrollTo() }; performClick(); rule.waitForIdle() }

    companion object {
        /**
         * Placeholder of the chat input; its presence marks the main chat screen as shown.
         */
        const val CHAT = "发消息或按住说话…"
        /**
         * Started lazily on first use and shared by every test in the process. As in StartApp,
         * start(0) asks for a free port.
         */
        val stub: StubServer by lazy { StubServer.start(0) }
    }
}
