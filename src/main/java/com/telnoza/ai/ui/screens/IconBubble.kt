/*
 * Draws an icon centred on a rounded square filled with the blue gradient, with the corner radius
 * and glyph both proportional to the requested size.
 */
package com.telnoza.ai.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.IconBlue1
import com.telnoza.ai.ui.theme.IconBlue2

/**
 * 圆角图标底：与创作页蓝色宫格同色，角半径与图标都随 size 缩放。
 */
@Composable
fun IconBubble(icon: ImageVector, size: Dp) {
    // The corner radius is 32% of the size, so a 40.dp bubble gets 12.8.dp corners. clip comes
    // before background so the gradient follows the rounded shape.
    Box(Modifier.size(size).clip(RoundedCornerShape(size * 0.32f))
        .background(Brush.linearGradient(listOf(IconBlue1, IconBlue2))),
        contentAlignment = Alignment.Center) {
        // The glyph is half the box, so a 40.dp bubble holds a 20.dp icon, tinted Brand over the
        // gradient.
        Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.5f), tint = Brand)
    }
}
