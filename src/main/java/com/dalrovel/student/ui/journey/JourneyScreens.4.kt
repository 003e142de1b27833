/*
 * Runs a three-step flow in which the student picks a province and city, enters a primary-school
 * graduation score, and then sees a list of matched middle schools. All state is remembered
 * Compose state inside XiaoshengchuFlowScreen. The step counter decides which panel the when block
 * draws, while province, city, score and the city search keyword carry over from one step to the
 * next. Step 2 opens only once a city is chosen, and step 3 only once the score is non-blank. Step
 * 3 rebuilds its school list from city and score on every recomposition, so changing the score
 * there refreshes the results.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.foundation.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ScoreStepperField
import com.dalrovel.student.ui.theme.ZybColors

// Three-step flow: pick province and city, enter the graduation score,
// then show the matched middle schools.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun XiaoshengchuFlowScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The flow starts at 1, and any value other than 1 or 2 falls to the else branch, so the
    // buttons set 3 to show the results.
    var step by remember { mutableIntStateOf(1) }
    var province by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var score by remember { mutableStateOf("") }
    var cityKeyword by remember { mutableStateOf("") }
    // This is keyed on province and cityKeyword, so the filter reruns only when one of them
    // changes. A blank keyword keeps the whole province list. Otherwise the keyword is trimmed and
    // matched as a case-sensitive substring, so a keyword of "  an " keeps every city whose name
    // contains "an".
    val citiesInProvince = remember(province, cityKeyword) {
        ChinaRegionCatalog.cities(province).filter { c ->
            cityKeyword.isBlank() || c.contains(cityKeyword.trim())
        }
    }
    val palette = LocalAppearancePalette.current
    // The chip and button colour objects are built once per recomposition and shared by every chip
    // and primary button below.
    val chipColors = JourneyChipColors()
    val primaryBtn = JourneyPrimaryButtonColors()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.pageBrush),
    ) {
        // The title adds the current step out of three, for example "· 2/3" while the score is
        // being entered.
        TopAppBar(
            title = { Text(tr(context, "feat_xiaoshengchu") + " · $step/3", color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                TextButton(onClick = onBack) {
                    Text(L10n.tz(context, "返回"))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        // The padding is applied before verticalScroll, so it stays outside the scrolling content,
        // and the combined modifier is passed to tabBarScrollClearance with includeNavBar set.
        Column(
            modifier = tabBarScrollClearance(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                includeNavBar = true,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            when (step) {
                1 -> LuxSurface(cornerRadius = 18.dp, glow = true, bordered = true, padding = 16.dp) {
                    Column {
                        Text(tr(context, "zk_pick_region"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        // Both counts are read from ChinaRegionCatalog, so this line follows
                        // whatever the catalog holds.
                        Text(
                            L10n.tz(
                                context,
                                "覆盖全国 {0} 个省级行政区、{1} 个城市。先选省份，再选城市。",
                                ChinaRegionCatalog.provinces.size,
                                ChinaRegionCatalog.allCityCount,
                            ),
                            color = ZybColors.textSecondary,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(vertical = 6.dp),
                        )
                        Text(L10n.tz(context, "省份"), color = ZybColors.textPrimary, fontWeight = FontWeight.Medium)
                        FlowRow(horizontalArrangement = Arrangement.Start) {
                            // Picking a different province clears city and cityKeyword, so a city
                            // from the old province cannot survive and the Next button turns off
                            // again. Tapping the province that is already selected does nothing,
                            // which keeps the chosen city.
                            ChinaRegionCatalog.provinces.forEach { p ->
                                FilterChip(
                                    selected = province == p,
                                    onClick = { if (province != p) { province = p; city = ""; cityKeyword = "" } },
                                    label = { Text(p) },
                                    modifier = Modifier.padding(4.dp),
                                    colors = chipColors,
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true,
                                        selected = province == p,
                                        borderColor = ZybColors.border,
                                        selectedBorderColor = ZybColors.gold.copy(alpha = 0.7f),
                                    ),
                                )
                            }
                        }
                        // The city heading, search field and city chips appear only after a
                        // province is chosen. The count in the heading is the size of the filtered
                        // list, not the province total.
                        if (province.isNotBlank()) {
                            Text(
                                L10n.tz(context, "{0} · 城市（{1}）", province, citiesInProvince.size),
                                color = ZybColors.textPrimary,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                            // Typing here re-keys the remembered filter. An already chosen city
                            // stays selected even when the keyword hides its chip.
                            OutlinedTextField(
                                value = cityKeyword,
                                onValueChange = { cityKeyword = it },
                                label = { Text(L10n.tz(context, "搜索城市")) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                            )
                            FlowRow(horizontalArrangement = Arrangement.Start) {
                                // Tapping a city chip only ever sets city. Tapping the selected
                                // chip again does not clear it.
                                citiesInProvince.forEach { c ->
                                    FilterChip(
                                        selected = city == c,
                                        onClick = { city = c },
                                        label = { Text(c) },
                                        modifier = Modifier.padding(4.dp),
                                        colors = chipColors,
                                        border = FilterChipDefaults.filterChipBorder(
                                            enabled = true,
                                            selected = city == c,
                                            borderColor = ZybColors.border,
                                            selectedBorderColor = ZybColors.gold.copy(alpha = 0.7f),
                                        ),
                                    )
                                }
                            }
                        }
                        // The confirmation line appears only after a city is chosen, and it shows
                        // the chosen province and city.
                        if (city.isNotBlank()) {
                            Text(
                                L10n.tz(context, "已选：{0} · {1}", province, city),
                                color = ZybColors.secondary,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                        // The button is enabled only when a city is set. Because a province change
                        // always clears city, step 2 always opens with both province and city
                        // filled.
                        Button(
                            onClick = { step = 2 },
                            enabled = city.isNotBlank(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp),
                            colors = primaryBtn,
                        ) { Text(L10n.tz(context, "下一步")) }
                    }
                }
                2 -> LuxSurface(cornerRadius = 18.dp, glow = true, bordered = true, padding = 16.dp) {
                    Column {
                        Text(L10n.tz(context, "填写小学毕业成绩"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(
                            L10n.tz(context, "当前：{0} · {1}", province, city),
                            color = ZybColors.textSecondary,
                            fontSize = 12.sp,
                        )
                        // The score is kept as raw text, not a number. A maxValue of 300 is passed
                        // so that school-composite scores above the 0–100 range can be entered.
                        ScoreStepperField(
                            value = score,
                            onValueChange = { score = it },
                            maxValue = 300.0,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 12.dp),
                            title = L10n.tz(context, "毕业成绩"),
                            subtitle = L10n.tz(context, "百分制建议填 0–100；校内综合分可填到 300"),
                        )
                        // Going back to step 1 keeps the score along with the province and city.
                        Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth(), colors = primaryBtn) {
                            Text(L10n.tz(context, "上一步"))
                        }
                        // Only a non-blank score is required, so text that does not parse as a
                        // number can still reach step 3, where it is handled when the scale is
                        // chosen.
                        Button(
                            onClick = { step = 3 },
                            enabled = score.isNotBlank(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            colors = primaryBtn,
                        ) { Text(L10n.tz(context, "查看结果")) }
                    }
                }
                else -> {
                    // The list is recomputed on every recomposition from the current city and the
                    // score text. Each row is a triple of name, kind and reason.
                    val rows = XiaoshengchuLocal.schools(city, score)
                    // Text that does not parse becomes 0.0. This value is used only to choose the
                    // scale below.
                    val sc = score.toDoubleOrNull() ?: 0.0
                    // The scale is 300 only when the score is above 100. For example, 95 and
                    // exactly 100 both give 100, while 180 gives 300. The recommendation list
                    // passed in is made of the reason field of each row.
                    MatchResultHero(
                        regionLine = L10n.tz(context, "{0} · {1} · 初中匹配", province, city),
                        scoreDisclaimer = L10n.tz(
                            context,
                            "结合派位和成绩层次给出参考名单，最终以当地教育局为准。",
                        ),
                        score = score,
                        unit = "分",
                        scale = if (sc > 100) 300 else 100,
                        recoList = rows.map { it.third },
                    )
                    Spacer(Modifier.height(12.dp))
                    // Editing the score here updates the same score state. That triggers a
                    // recomposition, which reruns the school lookup and the scale choice, so the
                    // list follows the new value.
                    ResultPanel {
                        ScoreStepperField(
                            value = score,
                            onValueChange = { score = it },
                            maxValue = 300.0,
                            title = L10n.tz(context, "调整分数"),
                            subtitle = L10n.tz(context, "调整后名单会自动刷新"),
                        )
                    }
                    Spacer(Modifier.height(14.dp))
                    // The heading count is rows.size, so it always matches the number of cards
                    // drawn below.
                    MatchSectionTitle(L10n.tz(context, "参考学校 · {0} 所", rows.size))
                    // Cards are numbered from 1. Only kind is passed through L10n.tz, while name
                    // and reason are shown exactly as the rows give them.
                    rows.forEachIndexed { i, (name, kind, reason) ->
                        Spacer(Modifier.height(10.dp))
                        MatchSchoolCard(
                            index = i + 1,
                            name = name,
                            kind = L10n.tz(context, kind),
                            reason = reason,
                        )
                    }
                    // Starting over returns to step 1 and clears only cityKeyword. Province, city
                    // and score are all kept, so the Next button is enabled straight away and the
                    // old score reappears in step 2.
                    Button(
                        onClick = { step = 1; cityKeyword = "" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                    ) { Text(L10n.tz(context, "重新选择")) }
                }
            }
        }
    }
}
