/*
 * Covers sign-in end to end: the order of registration validation messages, a wrong and then a
 * correct password, a logout that survives relaunch, and a recorded crash shown on the auth
 * screen.
 */
package com.telnoza.ai

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telnoza.ai.data.api.Api
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test

class AuthTest : AppTest() {
    /**
     * Finds the input by its placeholder text.
     */
    private fun type(placeholder: String, s: String) = text(placeholder).performTextInput(s)

    @Test fun registerChecksEachFieldThenLogsInWithAMadeNickname() {
        launch()
        click("还没有账号？立即注册")
        // Editable nodes in order: 0 is the account, 1 the password, 2 the confirmation.
        val field = { i: Int -> rule.onAllNodes(hasSetTextAction())[i] }
        // Each tap on 注册 shows the first failing check, in this order: account, password length,
        // match, then agreement.
        click("注册"); waitFor("请输入账号")
        field(0).performTextInput(account); field(1).performTextInput("12345")
        click("注册"); waitFor("密码至少 6 位")
        field(1).performTextReplacement("secret1"); field(2).performTextInput("secret2")
        click("注册"); waitFor("两次密码不一致")
        field(2).performTextReplacement("secret1")
        // This first tap unchecks the agreement box, which must start checked to produce the
        // agreement message; the second tap re-checks it.
        rule.onNode(isToggleable()).tap()
        click("注册"); waitFor("请先同意用户协议")
        rule.onNode(isToggleable()).tap()
        click("注册"); waitFor(CHAT)
        // Registration passed no nickname, so the app shows 用户 plus the account's last four
        // characters.
        click("我的"); waitFor("用户" + account.takeLast(4))
    }

    @Test fun wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() {
        // Registering through Api stores no session, and clearing the token makes the launch open
        // on the auth screen.
        runBlocking { Api.register(account, "secret1", null) }
        Api.setToken(null)
        launch()
        type("手机号或自定义账号", account); type("至少 6 位", "secret2")
        click("登录"); waitFor("账号或密码错误")
        // Relaunching gives empty fields and no leftover error before the correct attempt.
        launch()
        type("手机号或自定义账号", account); type("至少 6 位", "secret1")
        click("登录"); waitFor(CHAT)
    }

    @Test fun logoutFromSettingsReturnsToAuthAndARelaunchStaysOut() {
        session()
        launch(CHAT)
        click("我的"); click("设置"); click("退出登录")
        waitFor("登录后开始对话")
        launch()
        text("登录").assertExists()
    }

    @Test fun lastCrashShowsOnAuthAndClearingRemovesIt() {
        // The uncaught exception on a plain thread is expected to be recorded, so that the next
        // launch offers to show it.
        Thread { throw IllegalStateException("boom-crash") }.apply { start(); join() }
        launch()
        click("上次启动出现异常，点此查看")
        waitFor("boom-crash")
        click("清除并关闭")
        waitGone("上次启动出现异常")
        assertNull(QiLiApp.readCrash(ctx))
    }
}
