/*
 * Renders a horizontal strip with one equally weighted card per CatalogTab entry, inside a
 * rounded, shadowed container with a gradient border that carries the "univTabs" guide anchor. The
 * card whose entry equals tab is filled with the hero brush and draws its text in white, while the
 * other cards use palette colors. Tapping a card passes the current tab, isUniTab, every filter
 * and search state holder and the tapped entry to switchTab. An optional count line under each
 * title comes from barCount.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/**
 * 院校列表顶部的 catalog tab 横排卡片：每个 tab 显示图标、标题与可选计数，点击切换 tab。
 */
@Composable
internal fun LazyItemScope.UniversityTabRowItem(
    palette: AppearancePalette,
    tab: CatalogTab,
    isUniTab: Boolean,
    tabName: MutableState<String>,
    levelSel: MutableState<String>,
    natureSel: MutableState<String>,
    provinceSel: MutableState<String>,
    majorCat: MutableState<String>,
    keyword: MutableState<String>,
    query: MutableState<String>,
    locale: AppAppearancePrefs.UiLocale,
    uniOnly: Int,
    vocOnly: Int,
    majorTotal: Int,
) {
    // 顶部 tab 选择卡：与首页核心功能同一"半彩虹卡片容器 + 彩色发光图标"语言。
    // 容器 padding(4dp) + 卡 vertical=8dp + horizontal=2dp。
    // 容器挂 univTabs 引导锚点
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .guideAnchor("univTabs")
            .shadow(8.dp, RoundedCornerShape(16.dp), ambientColor = Color.Black.copy(alpha = 0.05f))
            .clip(RoundedCornerShape(16.dp))
            .background(palette.card)
            .border(1.dp, Brush.linearGradient(listOf(palette.card, ZybColors.gold.copy(alpha = 0.35f), ZybColors.primary.copy(alpha = 0.15f))), RoundedCornerShape(16.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every entry gets a card, so the cards follow CatalogTab's declaration order; the tab
        // parameter only decides which card is drawn as selected.
        CatalogTab.entries.forEach { t ->
            val sel = tab == t

            // The title is resolved through tr from the chosen locale and the entry's titleKey.
            val tabLabel = tr(locale, t.titleKey)

            // weight(1f) splits the width left after the 4dp gaps equally, so each of three
            // entries would get a third. clip comes before background so the selected fill keeps
            // the 12dp corners. clickable comes before padding so the padded area is also
            // tappable.
            Column(
                Modifier.weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .then(if (sel) Modifier.background(ZybColors.heroBrush) else Modifier)
                    .clickable(onClick = { switchTab(tab, isUniTab, tabName, levelSel, natureSel, provinceSel, majorCat, keyword, query, t) })
                    .padding(horizontal = 2.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon is loaded from t.icon with no content description and cropped into a
                // 24dp rounded square.
                AsyncImage(
                    model = t.icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(7.dp)),
                    contentScale = ContentScale.Crop,
                )
                // A long localized title is cut to one line with an ellipsis so it cannot wrap
                // inside the narrow card.
                Text(
                    tabLabel,
                    fontSize = 11.sp,
                    color = if (sel) Color.White else palette.textSecondary,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When barCount returns null the count line is left out, so that card is shorter;
                // Alignment.Top keeps all cards aligned at their tops.
                barCount(uniOnly, vocOnly, majorTotal, locale, t)?.let {
                    // On the selected card the count uses 85% white so it reads as secondary to
                    // the title.
                    Text(it, fontSize = 10.sp, color = if (sel) Color.White.copy(alpha = 0.85f) else palette.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
