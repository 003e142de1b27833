/*
 * Shows a scrolling catalogue of schools and majors with three tabs: undergraduate schools,
 * vocational schools and majors. Each tab can be searched by keyword and narrowed by level,
 * nature, region or major category, and every filter pill shows a count. School and major lists
 * start from whatever CatalogRepository has cached. Each list then loads in its own
 * LaunchedEffect, keyed by a reload counter that a retry bumps. All selections live in remembered
 * MutableState objects created by the screen. switchTab and applySearch change those same objects,
 * so any change recomposes the screen and recomputes the filtered lists and counts.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalrovel.student.R
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.CatalogRepository
import com.dalrovel.student.data.MajorRow
import com.dalrovel.student.data.UniRow
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.TabChrome
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import java.util.HashMap

/**
 * tr looks text up by key, while tz takes the displayed source text itself plus arguments for its
 * placeholders. Both forward to L10n unchanged.
 */
internal fun tr(locale: AppAppearancePrefs.UiLocale, key: String): String = L10n.tr(locale, key)
internal fun tz(locale: AppAppearancePrefs.UiLocale, s: String, vararg args: Any?): String = L10n.tz(locale, s, *args)

/**
 * 院校与专业：本科 / 高职 / 专业目录三个 tab，学段入口、升学推荐卡，
 * 关键词搜索与层次 / 性质 / 地区筛选（带计数）。数据取自 [CatalogRepository] 全量缓存。
 */
@Composable
fun UniversityListScreen(
    api: ApiClient,
    onUniversityClick: (String) -> Unit,
    onMajorClick: (String) -> Unit,
    onSchoolGuideClick: () -> Unit,
    onPreEduClick: () -> Unit,
    onPrimaryClick: () -> Unit,
    onJuniorClick: () -> Unit,
    onSeniorClick: () -> Unit,
    initialTab: String = "universities",
    appearanceRevision: Int = 0,
    onAppearanceChanged: () -> Unit = {},
    onZhongkaoClick: () -> Unit,
    onRecommendClick: () -> Unit,
    onGraduateClick: () -> Unit,
    onStageAgeSetupClick: () -> Unit,
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val focusManager = LocalFocusManager.current
    // The locale is read again only when appearanceRevision changes; other recompositions reuse
    // it.
    val locale = remember(appearanceRevision) { AppAppearancePrefs.locale(context) }
    // 打开时的外观版本；之后外观变了交给 onAppearanceChanged
    val openedRevision = remember { appearanceRevision }
    // The effect also runs on the first composition, but the revision then equals openedRevision,
    // so onAppearanceChanged fires only after a later change.
    LaunchedEffect(appearanceRevision) {
        if (appearanceRevision != openedRevision) onAppearanceChanged()
    }

    // The tab is kept as the enum name. Only initialTab "majors" opens the major tab; any other
    // value opens undergraduate. Because remember has no key, later changes to initialTab are
    // ignored.
    val tabName = remember { mutableStateOf(if (initialTab == "majors") CatalogTab.MAJOR.name else CatalogTab.UNDERGRAD.name) }
    val levelSel = remember { mutableStateOf("") }
    val natureSel = remember { mutableStateOf("") }
    val provinceSel = remember { mutableStateOf("") }
    // provinceTouched is passed on to UniversityListFilterItem and is never read in this function.
    val provinceTouched = remember { mutableStateOf(false) }
    val majorCat = remember { mutableStateOf("") }
    // keyword holds what is being typed, and query holds the committed search. Filtering reads
    // only query, which applySearch fills, so typing alone does not refilter.
    val keyword = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    // An unrecognised name falls back to UNDERGRAD.
    val tab = CatalogTab.entries.firstOrNull { it.name == tabName.value } ?: CatalogTab.UNDERGRAD
    val isUniTab = tab != CatalogTab.MAJOR
    val isVoc = tab == CatalogTab.VOCATIONAL

    // The state starts from the cache and may be null. Null means not loaded yet, which is
    // different from an empty list, and the list section picks loading, error or empty from that
    // difference.
    val unisState = remember { mutableStateOf(CatalogRepository.cachedUniversities()) }
    // On the first run the counter is 0, so the first load uses force = false and may use the
    // cache. Each retry increments it, which relaunches the effect with force = true.
    val uniReload = remember { mutableIntStateOf(0) }
    val uErr = remember { mutableStateOf("") }
    LaunchedEffect(uniReload.intValue) {
        uErr.value = ""
        try {
            unisState.value = CatalogRepository.universities(api, force = uniReload.intValue > 0)
        } catch (e: Exception) {
            // A failure is shown only when there is no data at all. If a list is already present,
            // it stays on screen and the error is dropped.
            if (unisState.value == null) uErr.value = e.message ?: tr(locale, "common_network_fail")
        }
    }
    val majorsState = remember { mutableStateOf(CatalogRepository.cachedMajors()) }
    val majorReload = remember { mutableIntStateOf(0) }
    val mErr = remember { mutableStateOf("") }
    LaunchedEffect(majorReload.intValue) {
        mErr.value = ""
        try {
            majorsState.value = CatalogRepository.majors(api, force = majorReload.intValue > 0)
        } catch (e: Exception) {
            if (majorsState.value == null) mErr.value = e.message ?: tr(locale, "common_network_fail")
        }
    }

    // orEmpty lets the counts and filters below run while nothing is loaded; they simply produce
    // zero results.
    val unis = unisState.value.orEmpty()
    val majors = majorsState.value.orEmpty()
    val q = query.value.trim()
    // A trimmed type of "2" marks a vocational school, and everything else, including blank,
    // counts as undergraduate. For example, 10 rows with 3 of type "2" give vocOnly 3 and uniOnly
    // 7. These tab totals ignore the search and the filters.
    val vocOnly = unis.count { it.type.trim() == "2" }
    val uniOnly = unis.size - vocOnly
    // 当前 tab 命中关键词的院校；每类筛选的计数只叠加其它两类筛选
    val tabUnis = unis.filter { (it.type.trim() == "2") == isVoc }
        .filter { q.isEmpty() || it.name.contains(q, true) || it.city.contains(q) || it.province.contains(q) }
    // Passing false for a dimension switches that check off, and an empty selection passes every
    // school. Level is compared trimmed, nature by natureCode, and province exactly. The count
    // maps call this with their own dimension off, so each pill shows how many schools it would
    // leave.
    fun fits(u: UniRow, level: Boolean = true, nature: Boolean = true, province: Boolean = true) =
        (!level || levelSel.value.isEmpty() || u.level.trim() == levelSel.value) &&
            (!nature || natureSel.value.isEmpty() || CatalogMedia.natureCode(u.nature) == natureSel.value) &&
            (!province || provinceSel.value.isEmpty() || u.province == provinceSel.value)
    val filteredUnis = tabUnis.filter { fits(it) }
    // The "*" entry holds the pool size for the all-levels pill. The pool already has the nature
    // and province filters applied. For example, if 3 schools pass the nature filter with levels
    // A, A, B, the map is *=3, A=2, B=1.
    val levelCounts = HashMap<String, Int>().apply {
        val pool = tabUnis.filter { fits(it, level = false) }
        put("*", pool.size)
        pool.forEach { merge(it.level.trim(), 1, Int::plus) }
    }
    // Unlike levelCounts, this map holds no total entry.
    val natureCounts = HashMap<String, Int>().apply {
        tabUnis.filter { fits(it, nature = false) }.forEach { merge(CatalogMedia.natureCode(it.nature), 1, Int::plus) }
    }
    // Schools with a blank province are left out of the counts. The list is ordered by count,
    // largest first.
    val provinceCounts = tabUnis.filter { fits(it, province = false) && it.province.isNotBlank() }
        .groupingBy { it.province }.eachCount().toList().sortedByDescending { it.second }
    // The major name match ignores case; the code match does not.
    val queriedMajors = majors.filter { q.isEmpty() || it.name.contains(q, true) || it.code.contains(q) }
    // Category counts come from queriedMajors, before the category filter, so every category pill
    // still shows its count while another is selected.
    val filteredMajors = queriedMajors.filter { majorCat.value.isEmpty() || it.category == majorCat.value }
    val majorCatCounts = queriedMajors.groupingBy { it.category }.eachCount().toList().sortedBy { it.first }

    // The cards are rebuilt on every composition, with their text passed through tz.
    val recoCards = listOf(
        RecoCard(tz(locale, "择校指南"), tz(locale, "中小学择校与入学规划"), R.drawable.ic_ch_school_guide, onSchoolGuideClick),
        RecoCard(tz(locale, "中考志愿"), tz(locale, "分数位次与高中梯度"), R.drawable.ic_ch_zhongkao, onZhongkaoClick),
        RecoCard(tz(locale, "高考志愿"), tz(locale, "冲稳保方案与报考分析"), R.drawable.ic_ch_gaokao, onRecommendClick),
        RecoCard(tz(locale, "考研读博"), tz(locale, "择校难度与备考规划"), R.drawable.ic_ch_graduate, onGraduateClick),
    )

    // Everything on the screen scrolls in this single LazyColumn. The bottom padding keeps the
    // last row clear of the tab chrome.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.surface),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = TabChrome.scrollClearance),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { UniversityHero(locale, onStageAgeSetupClick) }
        item {
            UniversityStageRowItem(
                palette = palette,
                onChushenggao = onSeniorClick,
                onXiaoshengchu = onJuniorClick,
                onYoushengxiao = onPrimaryClick,
                onYoueryuan = onPreEduClick,
                locale = locale,
            )
        }
        item { RecoCardRow(recoCards, palette) }
        item {
            UniversityTabRowItem(
                palette, tab, isUniTab, tabName, levelSel, natureSel, provinceSel, majorCat, keyword, query,
                locale, uniOnly, vocOnly, majors.size,
            )
        }
        item { SearchFieldItem(query, keyword, focusManager, palette, locale, tab) }
        if (isUniTab) {
            // Level pills appear only on the undergraduate tab. switchTab clears levelSel, so the
            // vocational tab never inherits a level filter it cannot show.
            if (!isVoc) item { LevelFilterPillRow(locale, levelCounts, levelSel) }
            item { UniversityListFilterItem(natureSel, provinceSel, locale, provinceTouched, provinceCounts, natureCounts) }
            item { UniversityHeaderItem(isVoc, filteredUnis, locale, unisState) }
            when {
                // The order of these branches matters. The error shows only while there is no
                // data; null without an error shows loading; an empty result after filtering shows
                // the empty row.
                unisState.value == null && uErr.value.isNotEmpty() ->
                    item { UniversityErrorItem(uErr.value, locale, uniReload) }
                unisState.value == null -> item { UniversityLoadingItem(locale) }
                filteredUnis.isEmpty() -> item { UniversityEmptyItem(locale) }
                else -> items(
                    filteredUnis.size,
                    key = UniversityListItemKey({ it.id }, filteredUnis),
                    contentType = UniversityListItemContentType({ "uni" }, filteredUnis),
                ) { index -> UniversityListItemContent(filteredUnis, onUniversityClick, locale, index) }
            }
        } else {
            // The "All" pill counts every major matching the query, and tapping it clears the
            // category.
            item {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilterPill(label = tr(locale, "common_all"), selected = majorCat.value.isEmpty(), count = queriedMajors.size) { majorCat.value = "" }
                    majorCatCounts.forEach { (cat, count) ->
                        FilterPill(
                            label = tz(locale, CatalogMedia.majorCategoryLabel(cat)),
                            selected = majorCat.value == cat,
                            count = count,
                        ) { majorCat.value = if (majorCat.value == cat) "" else cat }
                    }
                }
            }
            item {
                ListHeader(
                    tr(locale, "univ_lib_major"),
                    if (majorsState.value != null) tz(locale, "共 {0} 个", "%,d".format(filteredMajors.size)) else "",
                )
            }
            when {
                majorsState.value == null && mErr.value.isNotEmpty() ->
                    item { ErrorRetry(tz(locale, "加载失败") + "：" + mErr.value, tz(locale, "重试")) { majorReload.intValue++ } }
                majorsState.value == null -> item { LoadingRow(tr(locale, "common_loading")) }
                filteredMajors.isEmpty() -> item { UniversityEmptyItem(locale) }
                else -> items(filteredMajors, key = { "m" + it.id }) { row ->
                    MajorRowCard(row, locale, palette) { onMajorClick(row.id) }
                }
            }
        }
    }
}

/** 切换 tab：清空层次 / 性质 / 专业类与关键词；本科与高职之间互切时保留地区。 */
internal fun switchTab(
    tab: CatalogTab,
    isUniTab: Boolean,
    tabName: MutableState<String>,
    levelSel: MutableState<String>,
    natureSel: MutableState<String>,
    provinceSel: MutableState<String>,
    majorCat: MutableState<String>,
    keyword: MutableState<String>,
    query: MutableState<String>,
    t: CatalogTab,
) {
    // Tapping the current tab changes nothing, so filters survive a re-tap.
    if (t == tab) return
    tabName.value = t.name
    levelSel.value = ""
    natureSel.value = ""
    majorCat.value = ""
    keyword.value = ""
    query.value = ""
    // The region survives only a switch between the two school tabs. Undergraduate to vocational
    // keeps it. School tab to majors clears it, and majors to any school tab clears it because
    // isUniTab is false there. isUniTab must describe the tab passed as the current tab.
    if (!isUniTab || t == CatalogTab.MAJOR) provinceSel.value = ""
}

/** tab 卡上的数量；尚未加载（为 0）时不显示。 */
internal fun barCount(
    uniOnly: Int,
    vocOnly: Int,
    majorTotal: Int,
    locale: AppAppearancePrefs.UiLocale,
    t: CatalogTab,
): String? {
    // The when covers every CatalogTab, so adding a tab forces a branch here.
    val n = when (t) {
        CatalogTab.UNDERGRAD -> uniOnly
        CatalogTab.VOCATIONAL -> vocOnly
        CatalogTab.MAJOR -> majorTotal
    }
    // A zero count hides the label, as it would a negative one.
    if (n <= 0) return null
    // Majors take the 个 template and schools take 所; the number is digit-grouped first, so 2000
    // becomes "2,000".
    return if (t == CatalogTab.MAJOR) tz(locale, "{0} 个", "%,d".format(n)) else tz(locale, "{0} 所", "%,d".format(n))
}

/** 提交搜索：输入框的关键词写入生效查询并收起键盘。 */
internal fun applySearch(
    focusManager: FocusManager,
    keywordState: MutableState<String>,
    queryState: MutableState<String>,
) {
    // The value is trimmed, so a whitespace-only entry becomes an empty query and shows
    // everything. The typed text itself is left as it was.
    queryState.value = keywordState.value.trim()
    // Clearing focus ends the text field's focus, which hides the soft keyboard.
    focusManager.clearFocus()
}

/**
 * The banner sits below the status bar. Clip and background come after the top padding, so the
 * gradient starts below that 12 dp gap. Its pill opens stage setup through onStageSetup.
 */
@Composable
private fun UniversityHero(locale: AppAppearancePrefs.UiLocale, onStageSetup: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 12.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(ZybColors.heroBrush)
            .padding(18.dp),
    ) {
        Text(tr(locale, "univ_hero_title"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(6.dp))
        Text(tr(locale, "univ_hero_sub"), color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
        Spacer(Modifier.size(12.dp))
        // Clip comes before clickable so the press ripple stays round. Padding comes after
        // clickable, so the padded area is tappable too.
        Text(
            tz(locale, "切换学段"),
            modifier = Modifier
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.16f))
                .clickable(onClick = onStageSetup)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun RecoCardRow(cards: List<RecoCard>, palette: AppearancePalette) {
    // Each card takes weight 1f, so the four cards split the width equally. Their title and
    // subtitle are cut to one line.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        cards.forEach { card ->
            LuxSurface(modifier = Modifier.weight(1f), cornerRadius = 14.dp, padding = 10.dp, onClick = card.onClick) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    AsyncImage(
                        model = card.icon,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop,
                    )
                    Text(card.title, color = palette.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                    Text(card.sub, color = palette.textMuted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** 筛选胶囊：可带计数与前后图标，选中时用主色底。 */
@Composable
internal fun FilterPill(
    label: String,
    selected: Boolean,
    count: Int? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val palette = LocalAppearancePalette.current
    val fg = if (selected) Color.White else palette.textSecondary
    Row(
        Modifier
            .clip(CircleShape)
            .background(if (selected) ZybColors.primary else palette.card)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingIcon?.let { Icon(it, contentDescription = null, tint = fg, modifier = Modifier.size(15.dp)) }
        Text(label, color = fg, fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
        // A null count hides the number, while 0 is still shown as " 0", dimmed.
        count?.let { Text(" $it", color = fg.copy(alpha = 0.75f), fontSize = 11.sp) }
        trailingIcon?.let { Icon(it, contentDescription = null, tint = fg, modifier = Modifier.size(16.dp)) }
    }
}

@Composable
internal fun ListHeader(title: String, countText: String) {
    val palette = LocalAppearancePalette.current
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title's weight pushes the count text to the right edge. An empty countText leaves
        // the title alone.
        Text(title, color = palette.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text(countText, color = palette.textMuted, fontSize = 12.sp)
    }
}

/**
 * Shows a small spinner beside the given text, centred in a tall row.
 */
@Composable
internal fun LoadingRow(text: String) {
    val palette = LocalAppearancePalette.current
    Row(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = ZybColors.primary)
        Spacer(Modifier.width(10.dp))
        Text(text, color = palette.textMuted, fontSize = 13.sp)
    }
}

/**
 * Shows a title and hint, both centred, for an empty result.
 */
@Composable
internal fun EmptyRow(title: String, hint: String) {
    val palette = LocalAppearancePalette.current
    Column(Modifier.fillMaxWidth().padding(vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(hint, color = palette.textMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Shows the message with a retry button; onRetry is called on each tap.
 */
@Composable
internal fun ErrorRetry(message: String, retryLabel: String, onRetry: () -> Unit) {
    val palette = LocalAppearancePalette.current
    Column(Modifier.fillMaxWidth().padding(vertical = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = palette.textSecondary, fontSize = 13.sp)
        TextButton(onClick = onRetry) { Text(retryLabel, color = ZybColors.primary) }
    }
}

/** 院校行：校徽（无则用共用校园图）+ 校名 + 地区 + 层次 / 性质标签。 */
@Composable
internal fun UniRowCard(
    row: UniRow,
    levelLabel: String,
    typeLabel: String,
    unnamedSchoolLabel: String,
    onClick: () -> Unit,
) {
    val palette = LocalAppearancePalette.current
    LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 16.dp, padding = 12.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank logo becomes null, so the campus artwork chosen by nature and type is used
            // instead.
            AsyncImage(
                model = row.logo.ifBlank { null } ?: CatalogMedia.campusArt(row.nature, row.type),
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(row.name.ifBlank { unnamedSchoolLabel }, color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank parts are dropped, and distinct shows a province once when the city has
                // the same name. If both are blank, the line is empty.
                Text(listOf(row.province, row.city).filter { it.isNotBlank() }.distinct().joinToString(" · "), color = palette.textMuted, fontSize = 12.sp, maxLines = 1)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 4.dp)) {
                    // A blank label gets no tag, so a school with neither label shows no tag row
                    // content.
                    listOf(levelLabel, typeLabel).filter { it.isNotBlank() }.forEach {
                        Text(
                            it,
                            color = ZybColors.primary,
                            fontSize = 11.sp,
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(ZybColors.primary.copy(alpha = 0.10f))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        )
                    }
                }
            }
        }
    }
}

/** 专业行：大类图标 + 专业名 + 代码 / 学位 / 学制。 */
@Composable
private fun MajorRowCard(row: MajorRow, locale: AppAppearancePrefs.UiLocale, palette: AppearancePalette, onClick: () -> Unit) {
    LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 16.dp, padding = 12.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is picked from both the category and the major name.
            AsyncImage(
                model = CatalogMedia.majorIcon(row.category, row.name),
                contentDescription = null,
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(row.name.ifBlank { tr(locale, "univ_unnamed_major") }, color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Blank parts are skipped, so the separators never double up. The category code is
                // turned into a label and then passed through tz.
                Text(
                    listOf(row.code, tz(locale, CatalogMedia.majorCategoryLabel(row.category)), row.degree, row.duration)
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    color = palette.textMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
