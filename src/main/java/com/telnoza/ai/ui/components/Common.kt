/*
 * Reusable Compose pieces for the app's UI: a logo tile, a ripple-free icon button, a centred
 * toast pill and a titled settings card. The logo draws its cube mark on a Canvas from three
 * shaded faces and scales it to the tile. Sizes given as Int are turned into dp, and corner radii
 * and icon sizes are derived from them as fixed fractions.
 */
package com.telnoza.ai.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telnoza.ai.ui.theme.Bg
import com.telnoza.ai.ui.theme.Brand
import com.telnoza.ai.ui.theme.BrandLight
import com.telnoza.ai.ui.theme.IconBlue1
import com.telnoza.ai.ui.theme.IconBlue2
import com.telnoza.ai.ui.theme.Txt1
import com.telnoza.ai.ui.theme.Txt3
import com.telnoza.ai.util.tapNoRipple

/**
 * 品牌 Logo:圆角渐变底上的立方体符号(3 个菱形拼成)。
 */
@Composable
fun BrandLogo(
    size: Int = 40,
    corner: Int = 14,
    mono: Boolean = false,
) {
    // When mono is set, the tile uses the blue gradient and the mark uses Brand. Otherwise the
    // tile uses the brand gradient and the mark is white.
    val brushBg = if (mono) Brush.linearGradient(listOf(IconBlue1, IconBlue2))
                  else Brush.linearGradient(listOf(Brand, BrandLight))
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape(corner.dp))
            .background(brushBg),
        contentAlignment = Alignment.Center,
    ) {
        // The mark is 52% of the tile, so the default 40 gives a 20.8dp mark, centred by
        // contentAlignment.
        CubeMark(size = (size * 0.52f).dp, tint = if (mono) Brand else Color.White)
    }
}

@Composable
fun CubeMark(size: Dp, tint: Color) {
    Canvas(modifier = Modifier.size(size)) {
        // Here this.size is the canvas's pixel Size, not the Dp parameter it shadows.
        val w = this.size.width
        val h = this.size.height
        val cx = w / 2f; val cy = h / 2f
        // r is half the width, so the left and right vertices sit on the canvas edges.
        val r = w * 0.5f
        // 0.5774 is about 1/√3, so the six outer points form a regular hexagon with side 2d. For w
        // = 100, r = 50 and d ≈ 28.9, which puts the top vertex about 57.7 above the centre.
        val d = r * 0.5774f
        val topV = Offset(cx, cy - 2 * d)
        val upR = Offset(cx + r, cy - d)
        val downR = Offset(cx + r, cy + d)
        val bottomV = Offset(cx, cy + 2 * d)
        val downL = Offset(cx - r, cy + d)
        val upL = Offset(cx - r, cy - d)
        val mid = Offset(cx, cy)

        // Each face is a rhombus with one corner at the centre. Together the three faces tile the
        // hexagon into a cube seen corner-on.
        val topFace = Path().apply {
            moveTo(topV.x, topV.y); lineTo(upR.x, upR.y); lineTo(mid.x, mid.y); lineTo(upL.x, upL.y); close()
        }
        val leftFace = Path().apply {
            moveTo(upL.x, upL.y); lineTo(mid.x, mid.y); lineTo(bottomV.x, bottomV.y); lineTo(downL.x, downL.y); close()
        }
        val rightFace = Path().apply {
            moveTo(mid.x, mid.y); lineTo(upR.x, upR.y); lineTo(downR.x, downR.y); lineTo(bottomV.x, bottomV.y); close()
        }
        // One tint at falling alphas (1, 0.84, 0.65) shades the top, left and right faces so the
        // cube reads as 3D.
        drawPath(topFace, tint.copy(alpha = 1f))
        drawPath(leftFace, tint.copy(alpha = 0.84f))
        drawPath(rightFace, tint.copy(alpha = 0.65f))
    }
}

/**
 * 图标按钮(无 Ripple)
 */
@Composable
fun IconBtn(
    icon: ImageVector,
    contentDesc: String,
    size: Int = 38,
    tint: Color = Txt1,
    onClick: () -> Unit,
) {
    // The corner radius is 32% of size and the icon is 58%. The default 38 gives about a 12.2dp
    // radius and a 22dp icon.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size * 0.32f).dp))
            .tapNoRipple(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = contentDesc, tint = tint, modifier = Modifier.size((size * 0.58f).dp))
    }
}

/**
 * 浮动 toast 条
 */
@Composable
fun ToastBar(text: String, visible: Boolean) {
    // Returning early composes nothing when hidden, so the bar takes no space at all.
    if (!visible) return
    // The full-width outer box centres the pill horizontally.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(19.dp))
                .background(Color(0xDD0A0C10))
                .padding(horizontal = 16.dp, vertical = 9.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(text, color = Color.White, fontSize = 12.5.sp)
        }
    }
}

/**
 * 分组标题 + 圆角设置项
 */
@Composable
fun SettingsGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp)) {
        Text(
            text = title, color = Txt3, fontSize = 10.5.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        // The caller's items run in this ColumnScope inside a rounded Bg card. The card adds only
        // horizontal padding, so vertical spacing is left to each item.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(15.dp))
                .background(Bg)
                .padding(horizontal = 14.dp),
            content = content,
        )
    }
}
