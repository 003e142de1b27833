/*
 * Draws a rounded, full-width card around the caller's content. It first reads the current
 * appearance palette and builds an edge brush. It then chains shadow, clip, background, border,
 * click and padding modifiers onto the caller's modifier. The fill colors follow the palette, but
 * the highlighted edge and the elevated shadow take fixed ZybColors, so those parts look the same
 * in light and dark skins.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 萤光描边 + 轻浮空阴影：皮肤卡片通用容器 */
@Composable
fun LuxSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 18.dp,
    highlighted: Boolean = true,
    elevated: Boolean = true,
    onClick: (() -> Unit)? = null,
    padding: Dp = 14.dp,
    bordered: Boolean = true,
    gradient: Boolean = true,
    shadowElevation: Dp = 14.dp,
    strongGlass: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // This reads the composition local, so the card recomposes whenever the provided palette
    // changes.
    val palette = LocalAppearancePalette.current
    val shape = RoundedCornerShape(cornerRadius)
    // The edge brush only takes effect when bordered is true; otherwise it is built and never
    // used.
    val edge =
        if (highlighted) {
            Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = 0.95f),
                    ZybColors.gold.copy(alpha = 0.55f),
                    ZybColors.primary.copy(alpha = 0.22f),
                    ZybColors.secondary.copy(alpha = 0.18f)
                )
            )
        } else {
            // Two equal stops give a solid-color Brush, so border() can take the same brush
            // parameter in both branches.
            Brush.linearGradient(listOf(palette.border, palette.border))
        }
    // The modifier order matters. The shadow comes before the clip so it is drawn outside the
    // rounded shape. The clip comes before the background so the fill follows the corners. The
    // click handler comes before the padding so the whole card, padding included, is the touch
    // target.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .then(
                    if (elevated) {
                        Modifier.shadow(
                            elevation = shadowElevation,
                            shape = shape,
                            ambientColor = ZybColors.deepBlue.copy(alpha = 0.12f),
                            spotColor = ZybColors.primary.copy(alpha = 0.16f)
                        )
                    } else {
                        // When elevated is false, shadowElevation is ignored and a fixed faint 4dp
                        // shadow is still drawn.
                        Modifier.shadow(elevation = 4.dp, shape = shape, ambientColor = Color.Black.copy(alpha = 0.05f))
                    }
                )
                .clip(shape)
                .then(
                    if (gradient) {
                        // The vertical gradient runs from top to bottom: a white sheen, then
                        // palette.card, then palette.cardAlt. For example, in a light skin without
                        // strongGlass the top stop is white at 0.92 alpha.
                        Modifier.background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.White.copy(
                                        alpha = if (palette.isDark) {
                                            // Dark skins get only a faint white sheen at the top,
                                            // 0.08 alpha, or 0.16 when strongGlass is set.
                                            if (strongGlass) 0.16f else 0.08f
                                        } else {
                                            if (strongGlass) 1f else 0.92f
                                        }
                                    ),
                                    palette.card,
                                    palette.cardAlt.copy(alpha = if (palette.isDark) 0.9f else 1f)
                                )
                            )
                        )
                    } else {
                        // With gradient off, the card is a flat palette.card fill and strongGlass
                        // has no effect.
                        Modifier.background(palette.card)
                    }
                )
                .then(
                    if (bordered) Modifier.border(width = 1.15.dp, brush = edge, shape = shape)
                    else Modifier
                )
                .then(
                    if (onClick != null) Modifier.clickable(onClick = onClick)
                    else Modifier
                )
                .padding(padding),
        content = content,
        contentAlignment = Alignment.TopStart
    )
}
