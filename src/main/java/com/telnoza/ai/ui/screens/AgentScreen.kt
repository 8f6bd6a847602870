/*
 * Renders the agent directory screen: a fixed agent catalogue, a row of category chips and a card
 * list filtered by the chosen chip. AgentScreen holds the selected category as remembered local
 * state; tapping a chip changes it, which recomputes the filtered list on recomposition. Tapping a
 * card hands the agent to the caller through onStartChat via AgentStartChatClick, so navigation
 * into a chat stays outside this screen. The search header and search bar only draw icons and
 * placeholder text here.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Brush
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.FiberManualRecord
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.ui.theme.Txt3

/**
 * Static catalogue of ten entries; the third string of each entry is the category compared against
 * the chip labels in AgentScreen, so it must match one of them exactly to appear under a specific
 * chip. The last Boolean drives the small badge on the card.
 */
val AGENTS: List<AgentItem> = listOf(
    AgentItem("公文写作助手", "通知 / 报告 / 纪要，格式规范", "工作", Icons.Outlined.EditNote, true),
    AgentItem("数据分析师", "上传表格，直接出结论与图表", "工作", Icons.Outlined.BarChart, false),
    AgentItem("小红书文案", "标题 / 正文 / 标签，一套出齐", "创作", Icons.Outlined.Description, true),
    AgentItem("代码搭档", "Kotlin / Java / Python 调试重构", "工作", Icons.Outlined.Code, false),
    AgentItem("中小学辅导", "讲题、出练习、查漏补缺", "学习", Icons.Outlined.MenuBook, true),
    AgentItem("沉浸翻译", "保留格式的多语互译", "学习", Icons.Outlined.Translate, false),
    AgentItem("AI 绘画提示词", "把想法翻成可用的绘画提示词", "绘画", Icons.Outlined.Brush, true),
    AgentItem("家常菜谱", "冰箱里有什么就做什么", "生活", Icons.Outlined.Restaurant, false),
    AgentItem("健身计划", "按目标与时间排训练表", "生活", Icons.Outlined.FitnessCenter, true),
    AgentItem("思维导图", "一句话拆成完整大纲", "学习", Icons.Outlined.AccountTree, false)
)

@Composable
fun AgentScreen(vm: MainVM, onStartChat: (String) -> Unit) {
    // Selected chip label, kept across recompositions with remember; it starts on the first label,
    // so the first view shows the whole catalogue.
    var cat by remember { mutableStateOf("推荐") }
    // Chip labels in display order; apart from the first, each label must equal an AGENTS category
    // string to select any cards.
    val cats = listOf("推荐", "工作", "学习", "创作", "绘画", "生活")
    // The first label is special-cased to mean no filter, so it lists all ten agents regardless of
    // the featured flag; any other label keeps the catalogue order but drops non-matching entries,
    // e.g. choosing 学习 leaves three cards (中小学辅导, 沉浸翻译, 思维导图) and 生活 leaves two.
    val list = if (cat == "推荐") AGENTS else AGENTS.filter { it.cat == cat }
    Column(Modifier.fillMaxSize().background(Bg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            Icon(Icons.Outlined.Search, "搜索", Modifier.size(21.dp), tint = Txt1)
        }
        Text("智能体", fontSize = 25.sp, fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-0.9).sp, modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp))
        // Pill-shaped search field drawn as a plain Row, with clip applied before background so
        // the fill follows the 19.dp corners of the 38.dp height.
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(38.dp)
            .clip(RoundedCornerShape(19.dp)).background(Fill)
            .padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Search, null, Modifier.size(15.dp), tint = Txt3)
            Spacer(Modifier.width(8.dp))
            Text("搜索智能体", color = Txt3, fontSize = 13.sp)
        }
        Spacer(Modifier.height(14.dp))
        // Horizontally scrolling chip bar; contentPadding rather than outer padding lets chips
        // scroll to the screen edges while starting inset by 16.dp.
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp)) {
            items(cats) { c ->
                val on = c == cat
                // A chip is selected when its label equals cat; selection inverts the colours
                // (Txt1 fill with Bg text versus Fill with Txt2), and the click simply writes the
                // label into cat.
                Box(Modifier.height(31.dp)
                    .clip(RoundedCornerShape(15.5.dp))
                    .background(if (on) Txt1 else Fill).clickable { cat = c }
                    .padding(horizontal = 15.dp), Alignment.Center) {
                    Text(c, color = if (on) Bg else Txt2, fontSize = 12.5.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.Medium)
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("热门智能体", fontSize = 14.5.sp, fontWeight = FontWeight.Bold,
                letterSpacing = (-0.3).sp, color = Txt1)
            Spacer(Modifier.weight(1f))
            Text("全部", color = Txt3, fontSize = 11.5.sp)
            Icon(Icons.Outlined.ChevronRight, null, Modifier.size(15.dp), tint = Txt3)
        }
        // Vertically scrolling card list over the filtered entries, spaced 9.dp apart.
        LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)) {
            items(list) { a ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Fill)
                    .clickable(onClick = AgentStartChatClick(onStartChat, a)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    IconBubble(a.icon, 42.dp)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text column all width left after the icon and trailing
                    // dot, which keeps the dot pinned to the right edge.
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(a.name, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.2).sp, color = Txt1)
                            // The badge is drawn only for entries whose featured flag is true,
                            // directly after the name on the same line.
                            if (a.featured) Box(Modifier.padding(start = 7.dp).height(15.dp)
                                .clip(RoundedCornerShape(3.dp)).background(Txt1)
                                .padding(horizontal = 5.dp), Alignment.Center) {
                                Text("荐", color = Bg, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                        // Description is capped at one line so every card keeps the same height
                        // whatever the text length.
                        Text(a.desc, color = Txt3, fontSize = 10.5.sp, maxLines = 1,
                            modifier = Modifier.padding(top = 2.dp))
                    }
                    Icon(Icons.Outlined.FiberManualRecord, "开始", Modifier.size(20.dp), tint = Txt3)
                }
            }
            // Extra space after the last card so it can scroll clear of the bottom edge.
            item { Spacer(Modifier.height(36.dp)) }
        }
    }
}
