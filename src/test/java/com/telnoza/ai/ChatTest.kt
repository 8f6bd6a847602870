/*
 * Exercises the chat screen against StubServer replies. The assertions show each reply carrying a
 * Markdown heading that names the mode, followed by the prompt reversed inside a code block.
 * Covers streaming and mode choice, stop and regenerate, an error event, and the history drawer.
 */
package com.telnoza.ai

import android.content.ClipboardManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.telnoza.ai.data.api.Api
import com.telnoza.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {
    /**
     * Types into the only editable node, then taps the send icon.
     */
    private fun send(s: String) { rule.onNode(hasSetTextAction()).performTextInput(s); clickDesc("发送") }

    @Test fun typedAndWelcomeMessagesGetStreamedMarkdownRepliesInTheChosenMode() {
        session(); launch(CHAT)
        // Picks the expert mode, then taps a welcome suggestion, which sends it as a message.
        click("专家"); click("用通俗的话解释什么是大模型")
        waitFor("专家 模式回答"); waitForDesc("复制")
        click("快速"); send("你好世界")
        waitFor("快速 模式回答"); waitFor("界世好你")
        text("TEXT").assertExists()
        // No raw heading markers remain, which shows the reply was rendered as Markdown.
        rule.onAllNodesWithText("##", substring = true).assertCountEquals(0)
        click("复制")
        assertEquals("界世好你", ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun stopKeepsThePartialReplyAndRegenerateReplacesTheLastOne() {
        session(); launch(CHAT)
        // The send button's position is captured before sending, so it can be tapped later while a
        // reply streams.
        val sendButton = rule.onNodeWithContentDescription("发送").fetchSemanticsNode().boundsInRoot.center
        send("第一个问题")
        waitFor("快速 模式回答")
        // Tapping the same spot mid-stream stops the reply; the test then expects the regenerate
        // action to appear.
        rule.onRoot().performTouchInput { click(sendButton) }
        waitForDesc("重新生成")
        // The wait lets any late stream events arrive, proving that nothing more renders after the
        // stop.
        Thread.sleep(2000); rule.waitForIdle()
        rule.onAllNodesWithText("TEXT").assertCountEquals(0)
        clickDesc("重新生成")
        waitFor("TEXT", substring = false)
        // Regenerate replaces the last reply: one question and one reply remain, not two.
        rule.onAllNodesWithText("第一个问题").assertCountEquals(1)
        rule.onAllNodesWithText("快速 模式回答").assertCountEquals(1)
        clickDesc("复制"); waitFor("已复制")
        val copied = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied text is the raw Markdown, from the heading through the closing fence.
        assertTrue(copied.startsWith("## 快速 模式回答") && copied.endsWith("题问个一第\n```"))
    }

    @Test fun anErrorEventShowsAFailedBubbleWithoutTheActionRow() {
        // A separate server with a daily quota of 1, so the second message gets an error event.
        val small = StubServer.start(0, dailyQuota = 1)
        Api.baseUrl = small.baseUrl
        session(); launch(CHAT)
        click("为什么睡醒后还是觉得很累"); waitForDesc("复制")
        send("再问一次")
        waitFor("今日额度已用完")
        // Only the first, successful reply has a copy action; the failed bubble has none.
        rule.onAllNodesWithContentDescription("复制").assertCountEquals(1)
        small.stop()
    }

    @Test fun drawerListsOpensDeletesAndStartsANewChat() {
        // Two conversations are created through the repo before launch, so the drawer has entries.
        session(); chatVia("第一个问题"); chatVia("第二个问题")
        launch(CHAT)
        clickDesc("历史"); waitFor("第二个问题")
        click("第一个问题"); waitFor("快速 模式回答")
        clickDesc("历史"); click("新建对话"); waitFor("有什么我能帮你的吗？")
        clickDesc("历史")
        // The first delete icon belongs to the most recent conversation, which the drawer lists
        // first.
        rule.onAllNodesWithContentDescription("删除")[0].tap()
        waitGone("第二个问题")
        text("第一个问题").assertExists()
    }
}
