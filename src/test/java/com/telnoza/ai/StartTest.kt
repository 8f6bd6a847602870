/*
 * Checks that a first launch shows 登录 and that, after session(), a launch at CHAT shows 对话.
 */
package com.telnoza.ai

import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Test

class StartTest : AppTest() {
    @Test fun bootsToAuthThenWithStoredSessionToChat() {
        launch()
        text("登录").assertIsDisplayed()
        session()
        launch(CHAT)
        text("对话").assertIsDisplayed()
    }
}
