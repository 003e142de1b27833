/*
 * Builds the Compose views for a match-result screen. These are a hero card summarising the score
 * and the reach/match/safe counts, a rounded panel that wraps each section, a section title row,
 * and a card for one school. The tier comes from a free-form tag string by substring checks: 冲
 * means reach (red), 保 means safe (green), and anything else means match (blue). The hero parses
 * its score text into a ratio that drives both the percentage and the bar. All visible labels go
 * through L10n.tz with the composition's context, and colours come from ZybColors and
 * LocalAppearancePalette.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

import kotlin.math.roundToInt

// ===== 匹配结论卡片 · 冲/稳/保 三档视觉 =====
// MatchResultHero(...) 为匹配结果页头；
// MatchSectionTitle(...) 做板块标题；MatchSchoolCard(...) 做单所学校卡片。

private val ResultGold  = ZybColors.gold
/**
 * Dark base colour shared by the hero gradient, the hero shadow tints and the rank badge on school
 * cards.
 */
private val ResultNavy  = Color(0xFF0B1F2A)

// 冲 / 稳 / 保 三档用不同色阶；保底偏绿，冲刺最醒目（偏红）
private val TierReach = Color(0xFFEF4444)   // 冲刺 · 红
private val TierMatch = Color(0xFF2563EB)   // 稳妥 · 蓝
private val TierSafe  = Color(0xFF16A34A)   // 保底 · 绿

/**
 * Checks 冲 before 保, so a tag containing both characters is red. For example, "冲刺" gives
 * TierReach, "保底" gives TierSafe, and "稳妥" or "" gives TierMatch.
 */
fun matchTierColor(tag: String): Color = when {
    tag.contains("冲") -> TierReach
    tag.contains("保") -> TierSafe
    else               -> TierMatch
}

/**
 * Uses the same check order as matchTierColor, so a card's colour and its label always agree. The
 * result is a Chinese key that callers pass through L10n.tz.
 */
private fun tierLabel(tag: String): String = when {
    tag.contains("冲") -> "冲刺"
    tag.contains("保") -> "保底"
    else               -> "稳妥"
}

/**
 * 匹配结论大卡 · 渐变背景 + 装饰光圈 + 金色高光边。
 * 一屏看清“总分 + 冲稳保数量 + 得分率”。
 */
@Composable
fun MatchResultHero(
    title: String,
    subtitle: String,
    scoreText: String,
    unit: String,
    maxScore: Int,
    tags: List<String>,
    modifier: Modifier = Modifier,
    scoreLabel: String = "你的分数",
) {
    // Read once here and reused by every L10n.tz call below.
    val context = LocalContext.current
    // Only a plain number parses. "  612 " becomes 612.0, while "612分" or "" becomes null. A null
    // value hides the ratio column and the progress bar but still shows the raw text.
    val score = scoreText.trim().toDoubleOrNull()
    // Example: 612 of 750 gives 0.816. Scores above maxScore clamp to 1 and negative scores clamp
    // to 0. A maxScore of 0 or less yields null, which also avoids dividing by zero.
    val ratio = if (maxScore > 0 && score != null)
        (score / maxScore).toFloat().coerceIn(0f, 1f) else null
    // The shadow, clip and border all use this one shape so their rounded corners line up.
    val shape = RoundedCornerShape(24.dp)
    // The two glow circles below are offset past the top-end and bottom-start corners. The clip
    // keeps only the part inside the rounded card visible.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(20.dp, shape, ambientColor = ResultNavy.copy(alpha = 0.35f),
                spotColor = ResultNavy.copy(alpha = 0.5f))
            .clip(shape)
            .background(
                Brush.linearGradient(listOf(ResultNavy, ZybColors.deepBlue, ZybColors.primary))
            )
            .border(
                1.2.dp,
                Brush.linearGradient(listOf(
                    ResultGold.copy(alpha = 0.9f),
                    Color.White.copy(alpha = 0.12f),
                    ResultGold.copy(alpha = 0.55f),
                )),
                shape,
            )
    ) {
        // 右上发光圈
        Box(modifier = Modifier.align(Alignment.TopEnd).offset(x = 60.dp, y = (-60).dp)
            .size(180.dp).background(
                Brush.radialGradient(listOf(
                    Color.White.copy(alpha = 0.18f), Color.Transparent
                )), CircleShape))
        // 左下光晕
        Box(modifier = Modifier.align(Alignment.BottomStart).offset(x = (-50).dp, y = 50.dp)
            .size(150.dp).background(
                Brush.radialGradient(listOf(
                    ZybColors.secondary.copy(alpha = 0.35f), Color.Transparent
                )), CircleShape))

        // Declared after the glow boxes, so the Box draws it on top of them. The padding keeps the
        // text off the gold border.
        Column(modifier = Modifier.padding(18.dp)) {
            // uppercase() changes nothing in Chinese text. It only affects the result when L10n.tz
            // returns a cased-script translation.
            Text(
                L10n.tz(context, "匹配结果").uppercase(),
                fontSize = 11.sp, color = ResultGold, fontWeight = FontWeight.Bold,
                letterSpacing = 1.4.sp,
            )
            // The title is shown as given, without translation, so callers pass already-localised
            // text.
            Text(
                title, fontSize = 19.sp, fontWeight = FontWeight.Black,
                color = Color.White, modifier = Modifier.padding(top = 4.dp),
            )
            // A blank subtitle adds no row, so there is also no extra top padding.
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle, fontSize = 12.sp, color = Color.White.copy(alpha = 0.72f),
                    lineHeight = 17.sp, modifier = Modifier.padding(top = 4.dp),
                )
            }
            // 分数区
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Taking weight(1f) pushes the ratio column, when present, to the far right of the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    // scoreLabel is translated here, so callers pass the Chinese key (default
                    // "你的分数") rather than translated text.
                    Text(
                        L10n.tz(context, scoreLabel), fontSize = 11.sp,
                        color = Color.White.copy(alpha = 0.66f), fontWeight = FontWeight.SemiBold,
                    )
                    Row(verticalAlignment = Alignment.Bottom) {
                        // The raw text is shown even when it did not parse, so "612分" still
                        // displays but gets no percentage. Blank text shows "--".
                        Text(
                            scoreText.ifBlank { "--" },
                            fontSize = 42.sp, fontWeight = FontWeight.Black,
                            color = Color.White,
                        )
                        // The bottom padding lifts the unit so it sits near the baseline of the
                        // 42sp number beside it, since the row aligns by bottom edge.
                        Text(
                            L10n.tz(context, unit),
                            fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                            color = Color.White.copy(alpha = 0.8f),
                            modifier = Modifier.padding(start = 4.dp, bottom = 9.dp),
                        )
                    }
                }
                // Shown only when a ratio exists, so an unparsable score or a zero maxScore leaves
                // just the score column.
                if (ratio != null) {
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            L10n.tz(context, "得分率"), fontSize = 11.sp,
                            color = Color.White.copy(alpha = 0.66f), fontWeight = FontWeight.SemiBold,
                        )
                        // Rounds to a whole percent, so 0.816 shows as "82%" and 0.8149 shows as
                        // "81%".
                        Text(
                            "${(ratio * 100).roundToInt()}%",
                            fontSize = 24.sp, fontWeight = FontWeight.Black,
                            color = ResultGold,
                        )
                        // maxScore is passed alongside the "{0}" pattern so the translated text
                        // carries the actual full mark.
                        Text(
                            L10n.tz(context, "满分 {0} 分", maxScore),
                            fontSize = 10.sp, color = Color.White.copy(alpha = 0.6f),
                        )
                    }
                }
            }
            // 进度条
            if (ratio != null) {
                // The translucent track runs the full width, and the fill below is drawn inside
                // it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth().padding(top = 10.dp)
                        .height(8.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.14f))
                ) {
                    // The fill never drops below 3% width, so a score of 0 still shows a small
                    // gold sliver. The ratio is already at most 1, so no upper clamp is needed.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(ratio.coerceAtLeast(0.03f))
                            .fillMaxHeight()
                            .clip(CircleShape)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(ResultGold, ZybColors.secondary)
                                )
                            )
                    )
                }
            }
            // 冲稳保汇总
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Counts tags containing 冲. A tag containing both 冲 and 保 is counted in both
                // boxes, and a tag containing none of 冲, 稳 or 保 is counted in no box.
                HeroStat("冲刺", tags.count { it.contains("冲") }, Color(0xFFF87171))
                // Here 稳 is matched explicitly, unlike matchTierColor, where the match tier is the
                // fallback for any other tag.
                HeroStat("稳妥", tags.count { it.contains("稳") }, Color(0xFF60A5FA))
                HeroStat("保底", tags.count { it.contains("保") }, Color(0xFF4ADE80))
            }
        }
    }
}

/**
 * Declared on RowScope so each box can take weight(1f), which gives the three stat boxes equal
 * widths.
 */
@Composable
private fun RowScope.HeroStat(label: String, count: Int, color: Color) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(14.dp)
    // Clipped before the background so the translucent fill keeps the 14dp rounded corners, with
    // the border drawn on the same shape.
    Column(
        modifier = Modifier
            .weight(1f)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.1f))
            .border(1.dp, Color.White.copy(alpha = 0.16f), shape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // The count is shown as-is, so zero appears as "0" rather than hiding the box.
        Text(count.toString(), fontSize = 20.sp, fontWeight = FontWeight.Black, color = Color.White)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A small dot in the tier tint keys each box to its colour, since the count text
            // itself is white.
            Box(modifier = Modifier.size(7.dp).clip(CircleShape).background(color))
            Spacer(modifier = Modifier.width(5.dp))
            // The label is a Chinese key such as "冲刺", translated at display time.
            Text(
                L10n.tz(context, label), fontSize = 11.sp,
                color = Color.White.copy(alpha = 0.78f), fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * 结果区外层容器 · 白/深色渐变 + 细金边。
 * 一个板块一张。
 */
@Composable
fun ResultPanel(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Read to choose between the dark-theme card colours and the fixed light gradient.
    val palette = LocalAppearancePalette.current
    val shape = RoundedCornerShape(20.dp)
    // In dark mode the background blends palette.card into palette.cardAlt, and in light mode it
    // runs from white to a pale grey. The gold-tinted border is the same in both modes. Content
    // runs in ColumnScope inside the 16dp padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                12.dp, shape,
                ambientColor = Color.Black.copy(alpha = 0.06f),
                spotColor = ZybColors.deepBlue.copy(alpha = 0.14f),
            )
            .clip(shape)
            .background(
                if (palette.isDark) Brush.verticalGradient(
                    listOf(palette.card, palette.cardAlt)
                ) else Brush.verticalGradient(
                    listOf(Color.White, Color(0xFFF7FAFC))
                )
            )
            .border(
                1.dp,
                Brush.linearGradient(listOf(
                    Color.White,
                    ResultGold.copy(alpha = 0.45f),
                    ZybColors.primary.copy(alpha = 0.18f),
                )),
                shape,
            )
            .padding(16.dp),
    ) { content() }
}

/** 板块标题 · 左侧金色竖条 + 计数/副标题 */
@Composable
fun MatchSectionTitle(title: String, hint: String = "") {
    // Supplies the theme text colours for the title and the hint.
    val palette = LocalAppearancePalette.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 4 by 16dp pill with a gold-to-secondary gradient marks the start of each section.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(16.dp)
                .clip(CircleShape)
                .background(
                    Brush.verticalGradient(listOf(ResultGold, ZybColors.secondary))
                )
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Taking weight(1f) lets a long title shrink while keeping the hint pinned to the right
        // edge.
        Text(
            title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = palette.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // The hint is not translated, so callers pass final text such as a count.
        if (hint.isNotBlank()) {
            Text(hint, fontSize = 11.sp, color = palette.textMuted)
        }
    }
}

/**
 * 单所学校卡 · 左侧冲/稳/保色条 + 右侧大字号等级徽章 + 渐变描边。
 * 参数：rank（排名 · 金色序号）、tag（如“冲刺”）、detail（说明文字）。
 */
@Composable
fun MatchSchoolCard(
    rank: Int,
    name: String,
    meta: String,
    tag: String,
    detail: String = "",
    extra: String = "",
    progress: Float? = null,
    onClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    // This single tier colour tints the shadow, the border start, the left stripe, the progress
    // fill, the extra text and the right badge.
    val color = matchTierColor(tag)
    val shape = RoundedCornerShape(18.dp)
    val badgeShape = RoundedCornerShape(12.dp)
    // IntrinsicSize.Min gives the row a definite height equal to its content. Without it, the
    // stripe's fillMaxHeight would have no bound. The card is clickable only when onClick is
    // non-null, so cards without it show no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .shadow(
                10.dp, shape,
                ambientColor = color.copy(alpha = 0.10f),
                spotColor = color.copy(alpha = 0.24f),
            )
            .clip(shape)
            .background(palette.card)
            .border(
                1.dp,
                Brush.linearGradient(listOf(
                    color.copy(alpha = 0.35f),
                    palette.border,
                    ResultGold.copy(alpha = 0.30f),
                )),
                shape,
            )
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
    ) {
        // 左侧色条 · 渐变
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(5.dp)
                .background(
                    Brush.verticalGradient(listOf(color, color.copy(alpha = 0.35f)))
                )
        )
        // 主体
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, top = 12.dp, bottom = 12.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 排名徽章
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .shadow(4.dp, CircleShape, spotColor = ResultNavy.copy(alpha = 0.4f))
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(listOf(ResultNavy, ZybColors.deepBlue))
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The rank is printed as given, with no bound or formatting, so a multi-digit rank
                // must fit in the 34dp circle.
                Text(
                    rank.toString(), fontSize = 14.sp, fontWeight = FontWeight.Black,
                    color = ResultGold,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The name is kept to one line with an ellipsis, while meta below may wrap.
                Text(
                    name, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    color = palette.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Blank meta, detail and extra each skip their row entirely, so a minimal card
                // shows only the name.
                if (meta.isNotBlank()) {
                    Text(
                        meta, fontSize = 12.sp, color = palette.textSecondary,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                if (detail.isNotBlank()) {
                    Text(
                        detail, fontSize = 11.sp, color = palette.textMuted,
                        lineHeight = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // Example: -0.2 draws at 3% and 1.4 draws at 100%. The 3% floor keeps a sliver
                // visible at zero.
                if (progress != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                            .height(5.dp)
                            .clip(CircleShape)
                            .background(palette.border.copy(alpha = 0.7f))
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(progress.coerceIn(0.03f, 1f))
                                .clip(CircleShape)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(color.copy(alpha = 0.55f), color)
                                    )
                                )
                        )
                    }
                }
                // Drawn in the tier colour so the remark reads as belonging to the tier.
                if (extra.isNotBlank()) {
                    Text(
                        extra, fontSize = 11.sp, color = color, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            // Keeps the text column from running into the badge when the name is ellipsised.
            Spacer(modifier = Modifier.width(10.dp))
            // 右侧等级徽章 · 直白的“冲 / 稳 / 保”
            Column(
                modifier = Modifier
                    .clip(badgeShape)
                    .background(color.copy(alpha = 0.12f))
                    .border(1.dp, color.copy(alpha = 0.35f), badgeShape)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 只取首字符作为大字号展示，如“冲刺”→“冲”
                val shortTag = tag.take(1)
                // The badge shows the first character of the tag, so "冲刺" shows "冲". An empty tag
                // shows "稳", matching the blue colour and the "稳妥" label it gets.
                Text(
                    L10n.tz(context, shortTag.ifBlank { "稳" }),
                    fontSize = 17.sp, fontWeight = FontWeight.Black,
                    color = color,
                )
                // The full label comes from tierLabel, not from the tag, so a tag like "冲" still
                // shows "冲刺" underneath.
                Text(
                    L10n.tz(context, tierLabel(tag)), fontSize = 10.sp,
                    color = color, fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
