/*
 * Both colour functions are composable because the Material 3 default builders they wrap must run
 * inside composition, so they can only be called from composable code.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.data.stringList
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.guide.CloudGuideBus
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.guide.RegisterPageGuide
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ScoreStepperField
import com.dalrovel.student.ui.theme.ZybColors
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// Colour presets for journey chips and primary buttons.

@Composable
internal fun JourneyChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    containerColor = Color.White.copy(alpha = 0.88f),
    labelColor = ZybColors.textPrimary,
    selectedContainerColor = ZybColors.primary.copy(alpha = 0.14f),
    selectedLabelColor = ZybColors.primary,
)

/**
 * Disabled buttons keep the primary hue at 35% opacity with 80% white text, so an inactive button
 * looks like the same button faded rather than Material's stock disabled colours.
 */
@Composable
internal fun JourneyPrimaryButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = ZybColors.primary,
    contentColor = Color.White,
    disabledContainerColor = ZybColors.primary.copy(alpha = 0.35f),
    disabledContentColor = Color.White.copy(alpha = 0.8f),
)

/*
 * Runs the junior-to-senior-high admission flow as a single composable whose local state drives
 * three steps: pick a city, enter a score, then compare that score with school lines. The city
 * list loads once from the API or falls back to a local list, and it feeds both the province chips
 * and the per-province city chips. The selected city's JSONObject carries the full score and the
 * schools array, so the later steps read everything from it. Step 3 recomputes ranking and tags
 * from the current score on every recomposition, so editing the score there refreshes the list
 * without another request.
 */
/**
 * 初中升高中流程：①选地区（省→市；「下一步」才进入分数）②填写中考总分（按本市满分 stepper）
 * ③结果（分数摘要 + 重点高中参考）。「重新选择」回到①。
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ZhongkaoFlowScreen(api: ApiClient, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Current step: 1 is region, 2 is score, and any other value shows results; it only ever takes
    // 1, 2 or 3.
    var step by remember { mutableIntStateOf(1) }
    // Stays empty until the load effect below assigns it, so province and city chips render
    // nothing at first.
    var cities by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var province by remember { mutableStateOf("") }
    // The chosen city object, or null; it is cleared whenever a different province is picked.
    var selected by remember { mutableStateOf<JSONObject?>(null) }
    var score by remember { mutableStateOf("") }
    // Snapshot of the selected city's schools, taken only when "查看结果" is pressed; it is not
    // recomputed if the city changes later.
    var schools by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val cityName = selected?.str("cityName", "name") ?: ""
    // optInt returns 0 when totalScore is missing or not numeric, so 0 stands for an unknown full
    // score throughout the flow.
    val total = selected?.optInt("totalScore", 0) ?: 0
    // 选中城市未带省份时，回退到当前选中的省份
    val provinceName = (selected?.str("provinceName", "province") ?: "").ifBlank { province }

    // Unique, non-blank province names in Kotlin's natural String order, which compares code
    // points rather than pinyin; recomputed only when the city list changes.
    val provinces = remember(cities) {
        cities.map { it.str("provinceName", "province") }
            .filter { it.isNotBlank() }.distinct().sorted()
    }
    // Cities whose province field equals the chosen province, sorted by name; with no province
    // chosen this is empty.
    val citiesInProvince = remember(cities, province) {
        cities.filter { it.str("provinceName", "province") == province }
            .sortedBy { it.str("cityName", "name") }
    }

    // Steps 1 and 2 register separate guide keys, so each step has its own guide and auto-show
    // record.
    val zkGuideKey = if (step == 2) "android-zhongkao-score" else "android-zhongkao"
    val zkGuideSteps = when (step) { 1 -> CloudGuideCatalog.zhongkaoRegionSteps; 2 -> CloudGuideCatalog.zhongkaoScoreSteps; else -> emptyList() }
    RegisterPageGuide(zkGuideKey, zkGuideSteps, zkGuideSteps.isNotEmpty())

    // The effect restarts when the step changes or the list first becomes non-empty, and a restart
    // cancels a pending delay; step 3 has no guide steps, so nothing shows there.
    LaunchedEffect(step, cities.isNotEmpty()) { // 城市清单到位后延迟自动弹出引导
        if (zkGuideSteps.isNotEmpty() && cities.isNotEmpty()) {
            delay(500L)
            CloudGuideBus.autoShow(ctx, zkGuideKey, zkGuideSteps)
        }
    }

    LaunchedEffect(Unit) { // 拉城市清单；后端失败或为空时走静态 fallback
        // Any exception, as well as an empty response, falls back to the bundled list, so the
        // region step always has choices.
        cities = try {
            api.zhongkaoCities().ifEmpty { ZhongkaoLocal.fallbackCities }
        } catch (e: Exception) {
            ZhongkaoLocal.fallbackCities
        }
    }

    val palette = LocalAppearancePalette.current
    val chipColors = JourneyChipColors()
    val primaryBtn = JourneyPrimaryButtonColors()

    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        TopAppBar(
            title = { Text(L10n.tz(ctx, "初中升高中 · {0}/3", step), fontWeight = FontWeight.SemiBold) },
            navigationIcon = { TextButton(onClick = onBack) { Text(L10n.tz(ctx, "返回")) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true)
        ) {
            when (step) {
                // ① 地区选择（省→市；选定后显示摘要 + 下一步）
                1 -> LuxSurface(cornerRadius = 18.dp, elevated = true, highlighted = true, padding = 16.dp) {
                    Column {
                        Text(L10n.tr(ctx, "zk_pick_region"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(L10n.tz(ctx, "先选省份，再选城市。满分因城市而异。共 {0} 个城市。", cities.size), color = ZybColors.textSecondary, fontSize = 12.sp)
                        // 第一层：省/直辖市
                        Text(L10n.tz(ctx, "省份"), modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Medium)
                        FlowRow(Modifier.guideAnchor("zkProvince")) {
                            provinces.forEach { p ->
                                FilterChip(
                                    selected = province == p,
                                    onClick = { if (province != p) { province = p; selected = null } },
                                    label = { Text(p) },
                                    modifier = Modifier.padding(4.dp),
                                    colors = chipColors,
                                    border = FilterChipDefaults.filterChipBorder(
                                        enabled = true, selected = province == p,
                                        borderColor = ZybColors.border, selectedBorderColor = ZybColors.gold.copy(alpha = 0.7f),
                                    ),
                                )
                            }
                        }
                        // 第二层：所选省份下的城市
                        if (province.isNotBlank()) {
                            Text(L10n.tz(ctx, "{0} · 城市（{1}）", province, citiesInProvince.size), modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Medium)
                            FlowRow {
                                citiesInProvince.forEach { c ->
                                    val name = c.str("cityName", "name")
                                    // Shown in the chip label only when positive, e.g. "name ·
                                    // 750"; a 0 full score shows the name alone.
                                    val full = c.optInt("totalScore", 0)
                                    FilterChip(
                                        selected = cityName == name,
                                        onClick = { selected = c },
                                        label = { Text(if (full > 0) "$name · $full" else name) },
                                        modifier = Modifier.padding(4.dp),
                                        colors = chipColors,
                                        border = FilterChipDefaults.filterChipBorder(
                                            enabled = true, selected = cityName == name,
                                            borderColor = ZybColors.border, selectedBorderColor = ZybColors.gold.copy(alpha = 0.7f),
                                        ),
                                    )
                                }
                            }
                        }
                        if (cityName.isNotBlank()) {
                            Text(L10n.tz(ctx, "已选：{0} · {1}", provinceName, cityName), modifier = Modifier.padding(top = 8.dp), color = ZybColors.secondary, fontSize = 12.sp)
                        }
                        // Policy lines for the chosen city appear under the chips once a city is
                        // selected.
                        selected?.let { PolicyLines(it) }
                        // "下一步" is the only way into step 2 and needs a non-blank city name.
                        Button(
                            onClick = { step = 2 }, enabled = cityName.isNotBlank(),
                            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).guideAnchor("zkNext"), colors = primaryBtn,
                        ) { Text(L10n.tz(ctx, "下一步")) }
                    }
                }
                // ② 中考总分（按本市满分 stepper）
                2 -> LuxSurface(cornerRadius = 18.dp, elevated = true, highlighted = true, padding = 16.dp) {
                    Column {
                        Text(L10n.tz(ctx, "填写中考总分"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        // The full-score suffix is appended only when the city reports a positive
                        // total.
                        Text(L10n.tz(ctx, "当前：{0} · {1}", provinceName, cityName) + if (total > 0) L10n.tz(ctx, "（满分 {0}）", total) else "", color = ZybColors.textSecondary, fontSize = 12.sp)
                        // The stepper is capped at the city's full score, or at 800 when that is
                        // unknown.
                        ScoreStepperField(score, onValueChange = { score = it },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).guideAnchor("zkScore"),
                            label = L10n.tz(ctx, "中考总分"), max = if (total > 0) total.toDouble() else 800.0,
                            supportingText = if (total > 0) L10n.tz(ctx, "本市满分 {0} 分，可用两侧按钮微调", total) else L10n.tz(ctx, "请按本市满分填写"))
                        // Going back keeps the typed score and the chosen city.
                        Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth(), colors = primaryBtn) { Text(L10n.tz(ctx, "上一步")) }
                        Button(
                            onClick = {
                                scope.launch {
                                    val city = selected ?: return@launch
                                    // Re-checks the score inside the coroutine because the
                                    // button's enabled state was computed at an earlier
                                    // composition.
                                    if (score.toDoubleOrNull() == null) return@launch
                                    val arr = city.optJSONArray("schools")
                                    // A missing schools array gives length 0 and an empty list;
                                    // entries that are not objects come back null from
                                    // optJSONObject and are dropped.
                                    schools = (0 until (arr?.length() ?: 0)).mapNotNull { arr?.optJSONObject(it) }
                                    step = 3
                                }
                            },
                            enabled = score.toDoubleOrNull() != null,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).guideAnchor("zkView"), colors = primaryBtn,
                        ) { Text(L10n.tz(ctx, "查看结果")) }
                    }
                }
                // ③ 结果（分数摘要 + 重点高中参考）
                else -> {
                    // If the step 3 stepper is edited into a non-number, the comparison uses 0.0
                    // instead of failing.
                    val mine = score.toDoubleOrNull() ?: 0.0
                    val ranked = schools.sortedBy { s -> abs(s.optInt("minScore") - mine) }
                    // 高出参考线 25 分及以上→保；达标→稳；低于→冲
                    val tags = ranked.map { s ->
                        val d = mine - s.optInt("minScore")
                        // Continuing the example: 600 minus 590 is 10, giving "稳"; minus 610 is
                        // -10, giving "冲"; minus 570 is 30, giving "保".
                        when { d >= 25.0 -> "保"; d >= 0.0 -> "稳"; else -> "冲" }
                    }
                    // Tags are passed in the same ranked order used for the cards below.
                    MatchResultHero(
                        title = L10n.tz(ctx, "初中升高中 · {0}", cityName),
                        subtitle = L10n.tz(ctx, "按分数 {0} 与本市重点高中参考线对照，仅供参考。", score),
                        scoreText = score, unit = "分", maxScore = total, tags = tags,
                    )
                    Spacer(Modifier.height(12.dp))
                    ResultPanel {
                        // Shares the score state with step 2, so changes here rerun the ranking,
                        // tags and hints on the next recomposition.
                        ScoreStepperField(score, onValueChange = { score = it }, label = L10n.tz(ctx, "调整分数"),
                            max = (if (total <= 0) 800 else total).toDouble(), supportingText = L10n.tz(ctx, "调整后名单会自动刷新"))
                        selected?.let { Column(Modifier.padding(top = 10.dp)) { PolicyLines(it) } }
                    }
                    Spacer(Modifier.height(14.dp))
                    MatchSectionTitle(L10n.tz(ctx, "参考学校 · {0} 所", ranked.size))
                    ranked.forEachIndexed { i, s ->
                        val line = s.optInt("minScore")
                        // The difference is rounded to whole points, and for negative values it is
                        // negated in the hint; e.g. 600 against 610 reads "低于参考线 10 分".
                        val diff = (mine - line).roundToInt()
                        Spacer(Modifier.height(10.dp))
                        MatchSchoolCard(
                            rank = i + 1, name = s.str("schoolName", "name"),
                            meta = listOf(s.str("region"), L10n.tz(ctx, "参考线 {0}", line)).filter { it.isNotBlank() }.joinToString(" · "),
                            tag = tags[i],
                            detail = if (diff >= 0) L10n.tz(ctx, "高出参考线 {0} 分", diff) else L10n.tz(ctx, "低于参考线 {0} 分", -diff),
                            progress = if (line > 0) (mine / line).toFloat() else null, // 分数÷参考线（1.0=达标）
                        )
                    }
                    // Only shown when the city had no school objects, in which case ranked is
                    // empty too.
                    if (schools.isEmpty()) Text(L10n.tz(ctx, "暂无该市重点高中名单。"), modifier = Modifier.padding(top = 8.dp))
                    // Returns to step 1 with province, city and score kept, so the user can change
                    // just one of them.
                    Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { Text(L10n.tz(ctx, "重新选择")) }
                }
            }
            error?.let { Text(it, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}

/*
 * Renders an exam policy held in a JSONObject as small localized text lines, and wraps L10n.t for
 * callers that translate a key with arguments.
 */
/**
 * The spread operator passes each argument separately instead of as one array.
 */
internal fun zhongkaoFlowScreenTr(context: Context, s: String, vararg os: Any?): String = L10n.t(context, s, *os)

/** Lists a policy's full score and exam time, admission methods and subjects; blank entries are skipped. */
@Composable
private fun PolicyLines(obj: JSONObject) {
    val context = LocalContext.current
    val totalScore = obj.optInt("totalScore", 0)
    val examTime = obj.str("examTime")
    // A missing or non-numeric score reads as 0 and hides this line; examTime is still shown even
    // when blank.
    if (totalScore > 0) {
        Text(L10n.tz(context, "满分 {0} 分 · {1}", totalScore, examTime), fontSize = 12.sp)
    }
    val admissionMethods = obj.str("admissionMethods")
    if (admissionMethods.isNotBlank()) {
        Text(L10n.tz(context, "录取：{0}", admissionMethods), fontSize = 12.sp)
    }
    // An empty subject list joins to an empty string, which hides the line.
    val subjects = obj.stringList("subjects").joinToString("、")
    if (subjects.isNotBlank()) {
        Text(L10n.tz(context, "科目：{0}", subjects), fontSize = 12.sp)
    }
}

/*
 * Runs a three-step flow in which the student picks a province and city, enters a primary-school
 * graduation score, and then sees a list of matched middle schools. All state is remembered
 * Compose state inside XiaoshengchuFlowScreen. The step counter decides which panel the when block
 * draws, while province, city, score and the city search keyword carry over from one step to the
 * next. Step 2 opens only once a city is chosen, and step 3 only once the score is non-blank. Step
 * 3 rebuilds its school list from city and score on every recomposition, so changing the score
 * there refreshes the results.
 */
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
            title = { Text(xiaoshengchuFlowScreenTr(context, "feat_xiaoshengchu") + " · $step/3", color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                TextButton(onClick = onBack) {
                    Text(L10n.tz(context, "返回"))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        // The padding is applied before verticalScroll, so it stays outside the scrolling content,
        // and tabBarScrollClearance is added last.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            when (step) {
                1 -> LuxSurface(cornerRadius = 18.dp, highlighted = true, bordered = true, padding = 16.dp) {
                    Column {
                        Text(xiaoshengchuFlowScreenTr(context, "zk_pick_region"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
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
                2 -> LuxSurface(cornerRadius = 18.dp, highlighted = true, bordered = true, padding = 16.dp) {
                    Column {
                        Text(L10n.tz(context, "填写小学毕业成绩"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(
                            L10n.tz(context, "当前：{0} · {1}", province, city),
                            color = ZybColors.textSecondary,
                            fontSize = 12.sp,
                        )
                        // The score is kept as raw text, not a number. A max of 300 is passed
                        // so that school-composite scores above the 0–100 range can be entered.
                        ScoreStepperField(
                            value = score,
                            onValueChange = { score = it },
                            max = 300.0,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 12.dp),
                            label = L10n.tz(context, "毕业成绩"),
                            supportingText = L10n.tz(context, "百分制建议填 0–100；校内综合分可填到 300"),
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
                        title = L10n.tz(context, "{0} · {1} · 初中匹配", province, city),
                        subtitle = L10n.tz(
                            context,
                            "结合派位和成绩层次给出参考名单，最终以当地教育局为准。",
                        ),
                        scoreText = score,
                        unit = "分",
                        maxScore = if (sc > 100) 300 else 100,
                        tags = rows.map { it.third },
                    )
                    Spacer(Modifier.height(12.dp))
                    // Editing the score here updates the same score state. That triggers a
                    // recomposition, which reruns the school lookup and the scale choice, so the
                    // list follows the new value.
                    ResultPanel {
                        ScoreStepperField(
                            value = score,
                            onValueChange = { score = it },
                            max = 300.0,
                            label = L10n.tz(context, "调整分数"),
                            supportingText = L10n.tz(context, "调整后名单会自动刷新"),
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
                            rank = i + 1,
                            name = name,
                            meta = L10n.tz(context, kind),
                            tag = reason,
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

/*
 * Forwards zh text and arguments to L10n.t for the given context.
 */
/**
 * The spread operator passes args on as separate varargs, not one array.
 */
internal fun xiaoshengchuFlowScreenTr(context: Context, zh: String, vararg args: Any): String = L10n.t(context, zh, *args)
