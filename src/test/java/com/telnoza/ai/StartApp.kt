package com.telnoza.ai

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.telnoza.ai.data.api.Api
import com.telnoza.stub.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README: mvn -B test -Dtest=StartApp): the host's part under Robolectric. Starts the backend
 * stand-in on a free port, launches MainActivity with QiLiApp from the manifest, waits for the first screen
 * after the splash and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val stub = StubServer.start(0)
        Api.baseUrl = stub.baseUrl
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(15_000) {
                listOf("登录后开始对话", "发消息或按住说话…").any { t -> rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
            }
            rule.waitForIdle()
            File("target").mkdirs()
            File("target/start.png").outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        stub.stop()
    }
}
