/*
 * Plain JVM unit tests for Markdown block parsing, inline styling and error-message mapping; no
 * activity or compose rule is needed.
 */
package com.telnoza.ai

import androidx.compose.ui.text.font.FontWeight
import com.telnoza.ai.data.api.ApiException
import com.telnoza.ai.data.repo.readable
import com.telnoza.ai.util.MdBlock
import com.telnoza.ai.util.inlineAnnotated
import com.telnoza.ai.util.parseMarkdown
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test fun parseMarkdownSplitsFencesHeadingsListsAndParagraphs() {
        // Headings go up to level 4 only, so the ##### line stays text and joins the following
        // lines into one paragraph until the blank line. The input also mixes -, * and • bullets,
        // numbers with "." and "、", and a fence without a language.
        val md = "# 标题\n#### 四级\n##### 不是标题\n第一行\n第二行\n\n- a\n* b\n• c\n1. 一\n2、 二\n" +
            "```kotlin\nval x = 1\n```\n```\n无语言\n```\n尾段"
        assertEquals(listOf(
            MdBlock.Heading("标题", 1), MdBlock.Heading("四级", 4),
            MdBlock.Para("##### 不是标题\n第一行\n第二行"),
            MdBlock.Bullet(listOf("a", "b", "c")),
            MdBlock.NumList(listOf("1" to "一", "2" to "二")),
            MdBlock.Code("kotlin", "val x = 1"), MdBlock.Code("CODE", "无语言"),
            MdBlock.Para("尾段"),
        ), parseMarkdown(md))
    }

    @Test fun inlineAnnotatedStylesPairsAndLeavesUnmatchedMarkersAsText() {
        // Only paired markers are removed. After removal, 粗 spans 0 to 1 and 码 spans 4 to 5, while
        // the unclosed ** and ` stay as literal text.
        val a = inlineAnnotated("**粗** 与 `码` 和 **未闭合 `也是")
        assertEquals("粗 与 码 和 **未闭合 `也是", a.text)
        assertEquals(listOf(0 to 1), a.spanStyles.filter { it.item.fontWeight == FontWeight.Bold }.map { it.start to it.end })
        assertEquals(listOf(4 to 5), a.spanStyles.filter { it.item.background != androidx.compose.ui.graphics.Color.Unspecified }.map { it.start to it.end })
    }

    @Test fun readableNamesEachKindOfFailure() {
        assertEquals("账号或密码错误", ApiException("账号或密码错误", 401).readable())
        assertEquals("网络未连接，请检查网络", UnknownHostException("x").readable())
        assertEquals("网络超时，请稍后重试", SocketTimeoutException("x").readable())
        assertEquals("网络连接失败，请检查网络", IOException("x").readable())
        assertEquals("坏了", IllegalStateException("坏了").readable())
        // With no message, readable() falls back to the generic retry text.
        assertEquals("操作失败，请稍后重试", IllegalStateException().readable())
    }
}
