/*
 * Draws one category chip for a lazy list row. The label is looked up in items by index and counts
 * as selected when it equals categoryState. Tapping writes the label into that state through
 * AgentScreenCategoryClick, so the chip redraws as selected.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.theme.Fill
import com.telnoza.ai.ui.theme.Txt2
import com.telnoza.ai.util.tapNoRipple

private class CategoryItemContent(
    private val items: List<String>,
    private val categoryState: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        // Reading categoryState.value here makes the chip recompose when the selection changes.
        // The check is exact string equality, so duplicate labels are all shown as selected.
        val selected = s == categoryState.value
        // Modifier order matters: clipping first rounds the background, and padding after the tap
        // modifier keeps the padded area tappable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .background(if (selected) Color(0xFF111318) else Fill)
                .tapNoRipple(AgentScreenCategoryClick(s, categoryState))
                .padding(horizontal = 15.dp, vertical = 7.dp),
        ) {
            Text(
                text = s,
                color = if (selected) Color.White else Txt2,
                fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }

}
