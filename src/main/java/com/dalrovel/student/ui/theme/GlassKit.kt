/*
 * Glass-styled Compose building blocks: a page background, a top bar, panels, a hero card, pills,
 * chips, info rows, tabs and two kinds of button. Only GlassPage, GlassTopBar and GlassCard read
 * LocalAppearancePalette, so they switch with the dark skin while the rest draw fixed GlassTokens
 * colours over white glass. Most components clip before drawing background and border, so both
 * follow the rounded shape, and add padding last so fills and taps cover the padded area. None
 * holds state. Optional onClick parameters add clickability only when non-null.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 毛玻璃组件：页面底、顶栏、面板、徽章与按钮，颜色取自 [GlassTokens]。
 * Only the page and the top bar follow the dark palette; panels stay white glass, so the fixed
 * GlassTokens text on them stays readable.
 */
@Composable
fun GlassPage(content: @Composable BoxScope.() -> Unit) {
    // Reading the palette here makes the page recompose when the skin flips, swapping between
    // palette.pageBrush in dark mode and the fixed GlassTokens.pageBg otherwise.
    val palette = LocalAppearancePalette.current
    Box(
        Modifier
            .fillMaxSize()
            .then(
                if (palette.isDark) Modifier.background(palette.pageBrush)
                else Modifier.background(GlassTokens.pageBg)
            ),
        content = content,
    )
}

/** 顶栏：返回键（onBack 为空时不显示）+ 标题 + 右侧操作 */
@Composable
fun GlassTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val palette = LocalAppearancePalette.current
    // One colour serves both the back arrow and the title: palette.textPrimary in dark mode, the
    // fixed GlassTokens.text otherwise.
    val color = if (palette.isDark) palette.textPrimary else GlassTokens.text
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(52.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = color)
            }
        } else {
            // Without a back button, a 12dp spacer keeps the title off the bar's leading edge.
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the title the width left between the leading slot and the actions. A
        // long title ends in an ellipsis on one line instead of pushing the actions off the bar.
        Text(
            title,
            color = color,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Actions come after the weighted title, so they stay at the trailing edge.
        actions()
    }
}

/** 白色毛玻璃面板；给了 onClick 时整块可点 */
@Composable
fun GlassPanel(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    // clickable comes after the clip and before the padding, so the whole padded panel takes the
    // tap and the ripple stays inside the rounded shape.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White.copy(alpha = 0.82f))
            .border(1.dp, Color.White.copy(alpha = 0.9f), shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content,
    )
}

/** 顶部主卡：浅色玻璃底上叠一层 primary → teal 的淡渐变 */
@Composable
fun GlassHero(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(22.dp)
    // The two backgrounds stack in order. The 0.9-alpha white fills first and the faint gradient
    // is drawn over it, tinting the white rather than replacing it.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White.copy(alpha = 0.9f))
            .background(
                Brush.linearGradient(
                    listOf(GlassTokens.primary.copy(alpha = 0.12f), GlassTokens.teal.copy(alpha = 0.10f))
                )
            )
            .border(1.dp, Color.White.copy(alpha = 0.9f), shape)
            .padding(20.dp),
        content = content,
    )
}

/** 跟随调色板的玻璃卡片（深色模式下取 palette.card） */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val palette = LocalAppearancePalette.current
    val shape = RoundedCornerShape(18.dp)
    // In dark mode the card colour is fully opaque. In light mode, 0.86 alpha lets the page
    // background show through slightly.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(palette.card.copy(alpha = if (palette.isDark) 1f else 0.86f))
            .border(1.dp, palette.border, shape)
            .padding(16.dp),
        content = content,
    )
}

/** 状态胶囊：tone 同时决定文字色和淡底色 */
@Composable
fun GlassStatusPill(tone: Color, text: String) {
    // A 999dp corner radius is larger than half the pill's height, so the ends come out fully
    // rounded. The fill is the same tone at 0.14 alpha.
    Text(
        text,
        color = tone,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(tone.copy(alpha = 0.14f))
            .padding(horizontal = 12.dp, vertical = 5.dp),
    )
}

@Composable
fun GlassChip(text: String, color: Color, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(999.dp)
    // Unlike GlassStatusPill, the chip adds a border of the same colour at 0.3 alpha and is kept
    // to one line. The caller's modifier is applied before the clip.
    Text(
        text,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        modifier = modifier
            .clip(shape)
            .background(color.copy(alpha = 0.12f))
            .border(1.dp, color.copy(alpha = 0.3f), shape)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** 标签 + 值一行；给了 onClick（如复制）时整行可点并带复制图标 */
@Composable
fun GlassInfoRow(
    label: String,
    value: String,
    valueColor: Color = GlassTokens.text,
    onClick: (() -> Unit)? = null,
) {
    // The row is clickable only when onClick is given. The trailing copy icon appears under the
    // same condition, which marks the row as tappable.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = GlassTokens.text2, fontSize = 13.sp)
        Spacer(Modifier.width(12.dp))
        // The value takes the width left after the label and the 12dp gap and is end-aligned. Long
        // values wrap inside that space while the label keeps its natural width.
        Text(
            value,
            color = valueColor,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
        if (onClick != null) {
            Icon(
                Icons.Rounded.ContentCopy,
                contentDescription = null,
                tint = GlassTokens.text3,
                modifier = Modifier.padding(start = 6.dp).size(14.dp),
            )
        }
    }
}

/** 分段选择胶囊：选中时为 primaryBrush 白字 */
@Composable
fun GlassTab(selected: Boolean, text: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(999.dp)
    // Selected tabs draw primaryBrush with bold white text, and unselected ones get 0.72-alpha
    // white glass with text2. clickable follows the clip, so the ripple keeps the pill shape.
    Text(
        text,
        color = if (selected) Color.White else GlassTokens.text2,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier
            .clip(shape)
            .then(
                if (selected) Modifier.background(GlassTokens.primaryBrush)
                else Modifier.background(Color.White.copy(alpha = 0.72f))
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/** 主按钮：primaryBrush 底白字；loading 时显示转圈且不可点 */
@Composable
fun GlassPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    height: Dp = 44.dp,
) {
    // The corner radius is half the height, giving a stadium shape; the default 44dp rounds with
    // 22dp. Alpha depends only on enabled, so a loading button keeps full opacity while clicks are
    // blocked by enabled && !loading.
    Box(
        modifier
            .height(height)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(height / 2))
            .background(GlassTokens.primaryBrush)
            .clickable(enabled = enabled && !loading, onClick = onClick)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            // The spinner replaces the label entirely. Unless the caller's modifier fixes a width,
            // the box narrows to the 18dp indicator plus 18dp padding on each side.
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
        } else {
            // Heights under 40dp use 12sp text. For example, a 36dp button gets 12sp, while the
            // default 44dp gets 14sp.
            Text(
                text,
                color = Color.White,
                fontSize = if (height < 40.dp) 12.sp else 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/** 次按钮：白色玻璃底，描边与文字都用 contentColor */
@Composable
fun GlassGhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 44.dp,
    contentColor: Color = GlassTokens.primary,
) {
    val shape = RoundedCornerShape(height / 2)
    // There is no loading state here. clickable follows enabled alone, and the border uses
    // contentColor at 0.35 alpha over white glass.
    Box(
        modifier
            .height(height)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.72f))
            .border(1.dp, contentColor.copy(alpha = 0.35f), shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The same 40dp threshold as GlassPrimaryButton picks 12sp or 14sp, so paired buttons of
        // equal height get matching text sizes.
        Text(
            text,
            color = contentColor,
            fontSize = if (height < 40.dp) 12.sp else 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
