/*
 * 学段学校百科：按省份 → 城市 → 区县 → 乡镇/街道筛选学校。联网学校库（listEduSchools /
 * listEduTowns）与本地 K12SchoolDirectory 合并；点学校看详情，可复制介绍或问 AI。
 */
package com.dalrovel.student.ui.journey

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Filter state lives in remembered holders above the early return for the detail view, so opening
 * a school and coming back keeps the chosen province, city, district, town and the loaded list.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun SchoolStageBrowseScreen(
    stage: K12Stage,
    api: ApiClient,
    onBack: () -> Unit,
    onAiAsk: (String) -> Unit = {},
) {
    val context = LocalContext.current
    // Province, city and district are kept as MutableState holders rather than delegated vars
    // because the holders themselves are passed to loadEduTowns and fetchEduSchools.
    val province = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    // 空串 = 全部区县
    val district = remember { mutableStateOf("") }
    // "全部" is the sentinel for no town filter; it is mapped to an empty parameter before fetching.
    val town = remember { mutableStateOf("全部") }
    // Town options come only from loadEduTowns; the Int half of each pair is passed through to the
    // town chip content unread here.
    val townOptions = remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }
    var schools by remember { mutableStateOf<List<K12SchoolItem>>(emptyList()) }
    // Counts only the items the school library returned, so the list subtitle can tell a
    // local-only list from a synced one.
    var remoteCount by remember { mutableStateOf(0) }
    var loading by remember { mutableStateOf(false) }
    // Non-null switches the whole screen to SchoolDetailScreen; setting it back to null returns to
    // the list.
    var detail by remember { mutableStateOf<K12SchoolItem?>(null) }

    // 换省市区时重拉乡镇，并回到“全部”乡镇。
    LaunchedEffect(province.value, city.value, district.value) {
        // Any region change resets the town before fetching new options, so a town from another
        // district is never kept as a filter.
        town.value = "全部"
        // No towns are fetched until a city is chosen; the state holders, not their values, are
        // handed to the loader.
        townOptions.value = if (city.value.isBlank()) emptyList() else api.loadEduTowns(stage, province, city, district)
    }
    // Changing a region restarts both effects; when the reset at the top of the towns effect moves
    // town from a real town back to "全部", this effect is restarted once more with the new key.
    LaunchedEffect(province.value, city.value, district.value, town.value) {
        loading = true
        // Example: town "全部" gives townParam "", while a chosen town such as "西湖街道" is passed
        // through unchanged.
        val townParam = town.value.takeIf { it != "全部" }.orEmpty()
        val remote = api.fetchEduSchools(stage, townParam, province, city, district)
        // 选了乡镇时只有学校库能按乡镇筛选，本地百科不参与。
        val local = if (city.value.isBlank() || townParam.isNotBlank()) emptyList()
        else K12SchoolDirectory.schools(stage, city.value, district.value)
        // Only the remote count is kept; the local count is not tracked separately.
        remoteCount = remote.size
        // merge is given an empty score, and every tag is then cleared, so browse results never
        // carry a match tier and the detail view shows no match line for them.
        schools = K12SchoolDirectory.merge(remote, local, "").map { it.copy(tag = "") }
        loading = false
    }

    // The detail view replaces the entire page, and the return stops the list UI from composing
    // beneath it; the effects above stay registered because they run before the return.
    detail?.let { item ->
        SchoolDetailScreen(item = item, onBack = { detail = null }, onAiAsk = onAiAsk)
        return
    }

    val palette = LocalAppearancePalette.current
    // Chip colors are created once per composition and shared by every FilterChip on the page.
    val chipColors = JourneyChipColors()
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        TopAppBar(
            title = { Text(L10n.tz(context, "{0}介绍与择校", L10n.tz(context, stage.title)), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { TextButton(onClick = onBack) { SchoolStageBackButton(context)(this) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true)
        ) {
            LuxSurface(cornerRadius = 18.dp, highlighted = true, padding = 16.dp) {
                Column {
                    Text(L10n.tz(context, "省份"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    FlowRow {
                        // The "全部" province chip clears all three levels at once, so no stale city
                        // or district can remain under an empty province.
                        FilterChip(
                            selected = province.value.isBlank(),
                            onClick = { province.value = ""; city.value = ""; district.value = "" },
                            label = { Text(L10n.tz(context, "全部")) },
                            modifier = Modifier.padding(4.dp), colors = chipColors,
                        )
                        // Tapping the province that is already selected does nothing, so its city
                        // and district below are not wiped; a different province resets both.
                        ChinaRegionCatalog.provinces.forEach { p ->
                            FilterChip(
                                selected = province.value == p,
                                onClick = { if (province.value != p) { province.value = p; city.value = ""; district.value = "" } },
                                label = { Text(p) },
                                modifier = Modifier.padding(4.dp), colors = chipColors,
                            )
                        }
                    }
                    if (province.value.isNotBlank()) {
                        // Cities come from ChinaRegionCatalog, while the district list at the next
                        // level comes from K12SchoolDirectory.districts.
                        val cities = ChinaRegionCatalog.cities(province.value)
                        Text(
                            L10n.tz(context, "城市 · {0} · {1} 个", province.value, cities.size),
                            modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        )
                        FlowRow {
                            cities.forEach { c ->
                                FilterChip(
                                    selected = city.value == c,
                                    onClick = { if (city.value != c) { city.value = c; district.value = "" } },
                                    label = { Text(c) },
                                    modifier = Modifier.padding(4.dp), colors = chipColors,
                                )
                            }
                        }
                    }
                    // District chips only appear after a city is chosen, because districts are
                    // looked up by city name alone.
                    if (city.value.isNotBlank()) {
                        Text(L10n.tz(context, "区县"), modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                        // An empty string is prepended as the "全部" chip; tapping the current
                        // district writes an equal value, which Compose state treats as no change,
                        // so no effect restarts.
                        FlowRow {
                            (listOf("") + K12SchoolDirectory.districts(city.value)).forEach { d ->
                                FilterChip(
                                    selected = district.value == d,
                                    onClick = { district.value = d },
                                    label = { Text(if (d.isBlank()) L10n.tz(context, "全部") else L10n.tz(context, d)) },
                                    modifier = Modifier.padding(4.dp), colors = chipColors,
                                )
                            }
                        }
                    }
                    // Town chips appear only after the towns effect has returned a non-empty list,
                    // which needs a chosen city.
                    if (townOptions.value.isNotEmpty()) {
                        // The content receives the holders rather than values, so any write it
                        // makes to town restarts the school-loading effect.
                        Box(Modifier.padding(top = 8.dp)) { SchoolStageBrowseBoxContent(context, townOptions, town) }
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // The heading falls back from city to province to the localized "全部"; for example,
            // province 浙江省 with no city and 12 schools reads "浙江省 · 12 所参考校".
            MatchSectionTitle(
                L10n.tz(context, "{0} · {1} 所参考校", city.value.ifBlank { province.value.ifBlank { L10n.tz(context, "全部") } }, schools.size),
                when {
                    // Loading takes precedence; the local-reference note shows only when nothing
                    // came from the library but local entries were merged in.
                    loading -> L10n.tz(context, "正在同步学校库…")
                    remoteCount == 0 && schools.isNotEmpty() -> L10n.tz(context, "本地百科参考")
                    else -> L10n.tz(context, "点击学校查看详情")
                },
            )
            // Each card's onClick captures its own item, and setting detail triggers the early
            // return on the next composition.
            schools.forEach { s ->
                Spacer(Modifier.height(10.dp))
                LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 16.dp, highlighted = false, onClick = { detail = s }) {
                    Column {
                        Text(s.name, color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        // Blank fields are dropped before joining, so no doubled separators
                        // appear; city 杭州, a blank district and nature 公办 give "杭州 · 公办" plus any
                        // level.
                        Text(
                            listOf(s.city, s.district, s.town, s.nature, s.level).filter { it.isNotBlank() }.joinToString(" · ") { L10n.tz(context, it) },
                            color = ZybColors.textSecondary, fontSize = 12.sp,
                        )
                        if (s.features.isNotBlank()) Text(L10n.tz(context, s.features), color = ZybColors.textMuted, fontSize = 12.sp)
                    }
                }
            }
            // The empty message waits for loading to finish, so a fetch in progress shows the sync
            // subtitle instead of "empty".
            if (!loading && schools.isEmpty()) {
                Text(L10n.tr(context, "common_empty"), modifier = Modifier.padding(top = 12.dp), color = ZybColors.textSecondary)
            }
        }
    }
}

/** 学校详情：特色、介绍、综合能力、择校要点与官网；可复制介绍、问 AI。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SchoolDetailScreen(item: K12SchoolItem, onBack: () -> Unit, onAiAsk: (String) -> Unit) {
    // Used from both the browse list and the match flow; it only reads the item and reports back
    // through onBack and onAiAsk.
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        TopAppBar(
            title = { Text(item.name, color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { TextButton(onClick = onBack) { SchoolDetailBackButton(context)(this) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true)
        ) {
            LuxSurface(cornerRadius = 18.dp, highlighted = true, padding = 16.dp) {
                Column {
                    Text(item.name, color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Text(
                        listOf(item.province, item.city, item.district, item.town, item.nature, item.level)
                            .filter { it.isNotBlank() }.joinToString(" · ") { L10n.tz(context, it) },
                        color = ZybColors.textSecondary, fontSize = 12.sp,
                    )
                    // The match line shows only for tagged items; browse results arrive with tags
                    // cleared, so it appears only for items opened from the match flow.
                    if (item.tag.isNotBlank()) {
                        Text(L10n.tz(context, "匹配·{0}", item.tag), color = matchTierColor(item.tag), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }
            // The features text is localized before DetailSection checks whether it is blank.
            DetailSection(L10n.tz(context, "办学特色"), L10n.tz(context, item.features))
            // The fallback means the introduction section is always shown, even when the item has
            // no introduction.
            DetailSection(L10n.tz(context, "学校介绍"), item.introduction.ifBlank { L10n.tz(context, "暂无简介，以教育局公示为准。") })
            // The ability section needs a positive score or a summary; for example, overallScore
            // 86 gives the title "综合能力 · 86 分", and 0 drops the number from the title.
            if (item.overallScore > 0 || item.abilitySummary.isNotBlank()) {
                DetailSection(
                    if (item.overallScore > 0) L10n.tz(context, "综合能力 · {0} 分", item.overallScore) else L10n.tz(context, "综合能力"),
                    item.abilitySummary.ifBlank { L10n.tz(context, "已完成结构化能力评估，详情见分析报告。") },
                )
            }
            // The analysis report and the website are shown as given, without passing through
            // L10n.
            if (item.analysisReport.isNotBlank()) DetailSection(L10n.tz(context, "各项分析"), item.analysisReport)
            // There is no guard here; a blank admission guide is skipped inside DetailSection.
            DetailSection(L10n.tz(context, "择校 / 报名要点"), item.admissionGuide)
            if (item.website.isNotBlank()) DetailSection(L10n.tz(context, "官网 / 参考"), item.website)
            Spacer(Modifier.height(12.dp))
            // The AI prompt is the localized question followed by a space and the raw school name;
            // the button label shows the same question without the name.
            Button(
                onClick = { onAiAsk(L10n.tz(context, "问 AI：这所{0}怎么样？", L10n.tz(context, item.stage.title)) + " " + item.name) },
                modifier = Modifier.fillMaxWidth(), colors = JourneyPrimaryButtonColors(),
            ) { Text(L10n.tz(context, "问 AI：这所{0}怎么样？", L10n.tz(context, item.stage.title))) }
            // Copies the raw introduction, not the fallback text shown on screen, so a blank
            // introduction copies just the name and a newline.
            OutlinedButton(onClick = {
                copyText(context, item.name + "\n" + item.introduction)
                Toast.makeText(context, L10n.tz(context, "已复制学校介绍"), Toast.LENGTH_SHORT).show()
            }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { Text(L10n.tz(context, "复制学校介绍")) }
            Text(
                L10n.tz(context, "内容综合自平台百科、AI 整理与公开信息，以当地教育局及学校官网为准。"),
                modifier = Modifier.padding(top = 10.dp), color = ZybColors.textMuted, fontSize = 11.sp,
            )
        }
    }
}

/**
 * Shared section block for the detail page: a title and a body inside a ResultPanel.
 */
@Composable
private fun DetailSection(title: String, body: String) {
    // Returning before the spacer means a skipped section leaves no empty gap in the page.
    if (body.isBlank()) return
    Spacer(Modifier.height(12.dp))
    ResultPanel {
        MatchSectionTitle(title)
        Text(body, modifier = Modifier.padding(top = 8.dp), color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
    }
}
