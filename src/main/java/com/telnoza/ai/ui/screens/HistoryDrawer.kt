/*
 * Renders a conversation history drawer that slides in from the left over a dimming scrim. The
 * caller owns every piece of state: the open flag, the conversation list, the selected id and the
 * actions. This composable only keeps two animated values, which it turns into the scrim's alpha
 * and the drawer's horizontal offset. The scrim and the chevron both call onClose; the new,
 * settings, pick and delete controls forward a unit call or a conversation id. Nothing is changed
 * locally, so a deleted or new conversation appears only when the caller passes an updated convs.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telnoza.ai.data.model.ConversationDto
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.BrandBg
import com.telnoza.ai.ui.theme.BrandLight
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Line2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.ui.theme.Txt4
import com.telnoza.ai.util.tapNoRipple

/** 历史抽屉：叠加在主界面之上；点遮罩或"收起"关闭。 */
@Composable
fun HistoryDrawer(
    open: Boolean,
    convs: List<ConversationDto>,
    currentId: Long?,
    onClose: () -> Unit,
    onNew: () -> Unit,
    onPick: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    onSettings: () -> Unit,
) {
    // The scrim alpha animates between 0 and 0.32 over 260 ms. The early return below also reads
    // it.
    val scrim by animateFloatAsState(if (open) 0.32f else 0f, tween(260), label = "scrim")
    // dx is a fraction of the drawer width: -1 is fully off screen to the left and 0 is in place.
    // For example, at dx = -0.5 the drawer is shifted 144 dp left.
    val dx by animateFloatAsState(if (open) 0f else -1f, tween(300), label = "drawer")
    // The whole overlay leaves composition once the scrim is nearly transparent, so a closed drawer
    // catches no taps. This follows the scrim animation, not the slide, so on close it can hide
    // before the 300 ms slide ends.
    if (!open && scrim <= 0.005f) return
    // The scrim is drawn first and the drawer column second, so the column sits on top of the
    // scrim.
    Box(Modifier.fillMaxSize()) {
        // 遮罩：点击收起抽屉
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = scrim)).clickable(
                interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClose,
            ),
        )
        // The fixed 288 dp width must match the 288.dp factor in translationX. Otherwise dx = -1
        // would either leave part of the drawer visible or move it further than needed. The shift
        // is applied in graphicsLayer, so the animation moves the drawn layer without changing the
        // column's measured size.
        Column(
            Modifier
                .fillMaxHeight()
                .width(288.dp)
                .graphicsLayer { translationX = dx * 288.dp.toPx() }
                .background(Bg)
                .padding(horizontal = 10.dp),
        ) {
            Spacer(Modifier.height(46.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(33.dp).clip(RoundedCornerShape(11.dp)).background(Brush.linearGradient(listOf(Brand, BrandLight))),
                    contentAlignment = Alignment.Center,
                ) { Text("漆", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold) }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("漆力AI", color = Txt1, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text("示例用户 · 免费", color = Txt3, fontSize = 10.sp)
                }
                // The chevron is a second way to close the drawer, alongside tapping the scrim.
                Icon(Icons.Outlined.ChevronLeft, "收起", Modifier.size(18.dp).tapNoRipple(onClose), tint = Txt3)
            }
            Box(Modifier.fillMaxWidth().height(0.5.dp).background(Line2))
            Spacer(Modifier.height(9.dp))
            // clip comes before background and tapNoRipple, so the rounded 11 dp corners bound
            // both the fill and the tap area.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(BrandBg).tapNoRipple(onNew)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Add, null, Modifier.size(17.dp), tint = Brand)
                Spacer(Modifier.width(9.dp))
                Text("新建对话", color = Brand, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            // With no conversations, nothing in the column has a weight. The divider and settings
            // row therefore sit directly under the placeholder text instead of at the bottom.
            if (convs.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(top = 30.dp), contentAlignment = Alignment.Center) {
                    Text("还没有对话记录", color = Txt3, fontSize = 12.sp)
                }
            } else {
                Text(
                    "历史对话", Modifier.padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
                    color = Txt3, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp,
                )
                // weight(1f) gives the list all leftover height. This keeps the divider and
                // settings row at the bottom and lets a long list scroll inside that space.
                LazyColumn(Modifier.weight(1f)) {
                    // Keying by id keeps each row tied to its conversation when items are removed
                    // or reordered. LazyColumn rejects duplicate keys, so ids in convs must be
                    // unique.
                    items(convs, key = { it.id }) { c ->
                        val sel = currentId == c.id
                        Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(9.dp))
                                .background(if (sel) Fill else Color.Transparent)
                                .tapNoRipple { onPick(c.id) }.padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Outlined.ChatBubbleOutline, null, Modifier.size(14.dp), tint = if (sel) Brand else Txt3)
                            Spacer(Modifier.width(9.dp))
                            // weight(1f) lets the title take the width left between the two icons,
                            // which keeps the delete icon at the right edge. maxLines = 1 with the
                            // default overflow cuts long titles off at one line.
                            Text(
                                c.title, Modifier.weight(1f), color = if (sel) Txt1 else Txt2,
                                fontSize = 12.5.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                                maxLines = 1,
                            )
                            // The delete icon only reports the id to onDelete. The row disappears
                            // only after the caller removes it from convs.
                            Icon(
                                Icons.Outlined.Close, "删除", Modifier.size(14.dp).tapNoRipple { onDelete(c.id) }, tint = Txt4,
                            )
                        }
                    }
                }
            }
            Box(Modifier.fillMaxWidth().height(0.5.dp).background(Line2))
            // The settings row is drawn whether or not the list is empty, below the final divider.
            Row(Modifier.fillMaxWidth().tapNoRipple(onSettings).padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Settings, null, Modifier.size(15.dp), tint = Txt3)
                Spacer(Modifier.width(9.dp))
                Text("设置", color = Txt2, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
