/*
 * Builds the scrollable creation screen: a title bar, a gradient banner with a start button, and a
 * grid of feature tiles taken from a fixed list, two per row. Tile taps are routed by title. The
 * image tile calls onOpenImage, while every other tile, like the banner button, only passes a
 * message to vm.toast. The only state the screen holds is the scroll position it remembers for the
 * column.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Slideshow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.MainVM
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.IconBlue1
import com.telnoza.ai.ui.theme.IconBlue2
import com.telnoza.ai.ui.theme.IconGray1
import com.telnoza.ai.ui.theme.IconGray2
import com.telnoza.ai.ui.theme.IconGrayFg
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.util.tapNoRipple

@Composable
fun CreateScreen(vm: MainVM, onOpenImage: () -> Unit) {
    // List order sets grid placement, because chunked(2) pairs consecutive entries into rows, so
    // entries 0 and 1 form the first row. The fourth argument chooses between blue and gray icon
    // styling.
    val items = listOf(
        CreateItem("AI 生图", "文字描述生成图片", Icons.Outlined.Image, true),
        CreateItem("帮我写作", "文章 / 文案 / 公文", Icons.Outlined.Edit, false),
        CreateItem("AI 写真", "一键生成职业照", Icons.Outlined.Person, true),
        CreateItem("音乐生成", "描述情绪生成曲子", Icons.Outlined.MusicNote, false),
        CreateItem("PPT 生成", "主题直接出成稿", Icons.Outlined.Slideshow, true),
        CreateItem("视频生成", "文字或图片转视频", Icons.Outlined.Movie, false),
    )
    // The column scrolls so the banner and the fixed-height tiles can overflow short screens, and
    // rememberScrollState keeps the offset across recompositions.
    Column(Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().height(50.dp).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("创作", color = Txt1, fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp)
        }
        // 横幅
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF101216), Color(0xFF252B38)))).padding(18.dp), contentAlignment = Alignment.TopStart) {
            Column {
                Text("让想法变成作品", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.4).sp)
                Spacer(Modifier.height(5.dp))
                Text("一句话生成图片 · 文案 · 音乐 · PPT", color = Color.White.copy(alpha = 0.62f), fontSize = 11.5.sp)
                Spacer(Modifier.height(14.dp))
                // Clip and background come before the tap handler and padding, so the white pill
                // covers the padded area and the tap target includes that padding.
                Row(Modifier.clip(RoundedCornerShape(16.dp)).background(Color.White).tapNoRipple { vm.toast("进入创作画布") }.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("开始创作", color = Color(0xFF111318), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFF111318))
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        // 宫格 2列 3行
        items.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                for (item in row) {
                    // weight(1f) gives each tile an equal share of the row width after the 9.dp
                    // gap. The fixed 112.dp height is what lets the weighted spacer below push the
                    // text to the bottom.
                    Column(Modifier.weight(1f).height(112.dp).clip(RoundedCornerShape(16.dp)).background(Bg)
                        .tapNoRipple {
                            // Matching is on the displayed title string. If a title in items is
                            // renamed without changing it here, that tile falls into the generic
                            // toast branch.
                            when (item.title) {
                                "AI 生图" -> onOpenImage()
                                "帮我写作" -> vm.toast("请在对话框中描述写作需求")
                                else -> vm.toast("「${item.title}」即将上线")
                            }
                        }.padding(14.dp)) {
                        // Both the badge gradient and the icon tint follow item.blue, so the two
                        // colors always switch together.
                        Box(Modifier.size(34.dp).clip(RoundedCornerShape(11.dp))
                            .background(if (item.blue) Brush.linearGradient(listOf(IconBlue1, IconBlue2)) else Brush.linearGradient(listOf(IconGray1, IconGray2))),
                            contentAlignment = Alignment.Center) {
                            Icon(item.icon, contentDescription = null, modifier = Modifier.size(18.dp),
                                tint = if (item.blue) Brand else IconGrayFg)
                        }
                        // This spacer takes all leftover tile height, which pins the title and
                        // description to the bottom edge whatever the icon size.
                        Spacer(Modifier.weight(1f))
                        Text(item.title, color = Txt1, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.25).sp)
                        Spacer(Modifier.height(4.dp))
                        Text(item.desc, color = Txt3, fontSize = 10.5.sp)
                    }
                }
                // With six items every row has two tiles, but an odd count leaves a final row of
                // one. For example, seven items give rows of 2, 2, 2 and 1. The weighted spacer
                // fills the empty half so the lone tile stays half-width instead of stretching.
                if (row.size == 1) Spacer(Modifier.weight(1f))  // 对齐用
            }
            // The vertical gap between rows matches the 9.dp horizontal spacing, so the grid
            // spacing is even.
            Spacer(Modifier.height(9.dp))
        }
        // This bottom margin is added after the last row's own 9.dp spacer, giving 35.dp below the
        // grid.
        Spacer(Modifier.height(26.dp))
    }
}
