/*
 * Compose UI tests that each call session(), launch at CHAT and then walk one tab. They cover
 * category filtering of agents and seeding the chat input, the creation tab's image page, and the
 * drive's file list with sizes. They also cover the profile with its usage, a settings switch
 * surviving a relaunch, the call screen and back navigation.
 */
package com.telnoza.ai

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import com.telnoza.ai.data.local.PrefStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

class TabsTest : AppTest() {
    @Test fun aCategoryFiltersAgentsAndPickingOneSeedsTheChatInput() {
        session(); launch(CHAT)
        click("智能体"); click("绘画")
        waitGone("公文写作助手")
        click("AI 绘画提示词")
        waitFor("我想用「AI 绘画提示词」帮我处理一件事：")
    }

    @Test fun theAiImageTileOpensTheImagePageWhichGeneratesAnImage() {
        session(); launch(CHAT)
        click("创作"); click("音乐生成"); waitFor("「音乐生成」即将上线")
        click("AI 生图")
        text("描述你想要的画面").performTextInput("海边的日落")
        click("生成图片")
        waitForDesc("生成的图片")
    }

    @Test fun driveListsTheUsersFilesWithTheirSizes() {
        session()
        // Generates one image through the repository before launch so that the drive holds a
        // single file; single() throws if the list has any other count.
        val f = runBlocking { ctx.repo.generateImage("蓝色的海", "64x64"); ctx.repo.files().list.single() }
        launch(CHAT); click("云盘")
        waitFor("蓝色的海.png")
        // Expected size text: under 1024 bytes shows as B, otherwise as whole KB by integer
        // division, e.g. 2047 bytes gives 1 KB.
        waitFor(if (f.sizeBytes < 1024) "${f.sizeBytes} B" else "${f.sizeBytes / 1024} KB", substring = false)
        text("共 1 项").assertExists()
    }

    @Test fun meShowsTheUserAndUsageAndItsRowsToast() {
        session(); chatVia("一个问题")
        launch(CHAT); click("我的")
        waitFor("用户" + account.takeLast(4)); text(account).assertExists()
        text("1 / 100 条").assertExists()
        click("我的收藏"); waitFor("收藏", substring = false)
    }

    @Test fun aSettingsSwitchPersistsAcrossARelaunch() {
        session(); launch(CHAT)
        click("我的"); click("设置")
        // Index 3 is taken to be the haptic switch. Waiting until the stored haptic value turns
        // false makes sure the relaunch below reads the saved value.
        rule.onAllNodes(isToggleable())[3].tap()
        rule.waitUntil(5_000) { !runBlocking { PrefStore.flow(ctx).first().haptic } }
        launch(CHAT); click("我的"); click("设置")
        rule.onAllNodes(isToggleable())[3].assertIsOff()
        rule.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test fun theCallScreenConnectsCountsAndHangsUp() {
        session(); launch(CHAT)
        clickDesc("通话"); waitFor("正在接通…")
        waitFor("00:01")
        clickDesc("挂断"); waitGone("语音通话")
    }

    @Test fun backClosesCallDrawerImagePageAndSettings() {
        session(); launch(CHAT)
        // Each back press must close only the topmost layer and reveal the screen beneath it.
        clickDesc("通话"); waitFor("正在接通…"); back(); waitGone("语音通话")
        clickDesc("历史"); waitFor("新建对话"); back(); waitGone("新建对话")
        click("创作"); click("AI 生图"); waitFor("生成图片"); back(); waitFor("让想法变成作品")
        click("我的"); click("设置"); waitFor("流式输出"); back(); waitFor("今日用量")
    }
}
