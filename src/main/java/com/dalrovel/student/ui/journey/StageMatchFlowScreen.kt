/*
 * K12 升学匹配（幼儿园择园 / 幼升小 / 小升初 / 初升高）：①全国地区选择（省→市，可搜索城市）
 * ②填写孩子年龄或成绩 ③冲/稳/保参考名单。名单 = 学校库（联网）+ 本地百科合并打标签；
 * 结果页可复制名单、问 AI、跳中考详细志愿，并生成正式报告后去支付解锁。
 */
package com.dalrovel.student.ui.journey

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import com.dalrovel.student.ui.theme.ScoreStepperField
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch

/** 各学段分数/年龄上限：幼儿园按年龄，其余按常见满分。 */
private fun stageMax(stage: K12Stage): Double = when (stage) {
    // Kindergarten is capped by age in years and the other stages by full marks; the when has no
    // else branch, so a new K12Stage entry must be added here before the code compiles.
    K12Stage.KINDERGARTEN -> 7.0
    K12Stage.PRIMARY -> 100.0
    K12Stage.JUNIOR -> 300.0
    K12Stage.SENIOR -> 750.0
}

/**
 * A three-step flow driven by step: 1 picks the region, 2 enters the age or score, and any other
 * value shows the results; a school detail view can cover any step.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun StageMatchFlowScreen(
    stage: K12Stage,
    api: ApiClient,
    onBack: () -> Unit,
    onAiAsk: (String) -> Unit = {},
    onZhongkao: () -> Unit = {},
    onPayment: (String, String) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the values 1, 2 and 3 are ever assigned; the when below sends every value other than 1
    // and 2 to the results branch.
    var step by remember { mutableIntStateOf(1) }
    // These four are state holders, not delegated vars, because runReportGeneration and
    // fetchRemoteSchools take the holders themselves.
    val profileProvince = remember { mutableStateOf("") }
    val profileCity = remember { mutableStateOf("") }
    val composeScore = remember { mutableStateOf("") }
    val reporting = remember { mutableStateOf(false) }
    var cityKeyword by remember { mutableStateOf("") }
    var remote by remember { mutableStateOf<List<K12SchoolItem>>(emptyList()) }
    var syncing by remember { mutableStateOf(false) }
    var detail by remember { mutableStateOf<K12SchoolItem?>(null) }
    // The values below are read fresh on every recomposition, so each branch sees the current
    // selection without reading .value again.
    val isAge = stage == K12Stage.KINDERGARTEN
    val max = stageMax(stage)
    val province = profileProvince.value
    val city = profileCity.value
    val score = composeScore.value
    // Recomputed only when the province or the keyword changes; the keyword is trimmed and matched
    // with contains, so " 杭 " keeps 杭州市, and a blank keyword keeps every city.
    val citiesInProvince = remember(province, cityKeyword) {
        ChinaRegionCatalog.cities(province).filter { cityKeyword.isBlank() || it.contains(cityKeyword.trim()) }
    }
    // 学校库只在进入结果页或换城市时拉一次；分数变化只重新打标签。
    LaunchedEffect(step, city) {
        if (step == 3 && city.isNotBlank()) {
            syncing = true
            remote = fetchRemoteSchools(api, stage, profileProvince, profileCity)
            syncing = false
        }
    }
    // Unlike the browse screen, merge receives the score, and the tags shown on the results page
    // come from this merge; changing the score re-merges without a new fetch.
    val merged = remember(remote, city, score) {
        K12SchoolDirectory.merge(remote, K12SchoolDirectory.schools(stage, city, null, score), score)
    }

    // 学校详情覆盖在流程之上，返回后回到名单。
    detail?.let { item ->
        SchoolDetailScreen(item = item, onBack = { detail = null }, onAiAsk = onAiAsk)
        // Returning here keeps step, region and score, since they are remembered above, so back
        // from detail lands on the same results list.
        return
    }

    val palette = LocalAppearancePalette.current
    val chipColors = JourneyChipColors()
    val primaryBtn = JourneyPrimaryButtonColors()
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        // The title appends the current step, such as "· 2/3", to the localized match title.
        TopAppBar(
            title = { Text(L10n.tz(context, stage.matchTitle) + " · $step/3", color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { StageMatchBackButtonContent(onBack, context) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true)
        ) {
            when (step) {
                // ① 全国地区选择
                1 -> LuxSurface(cornerRadius = 18.dp, highlighted = true, padding = 16.dp) {
                    Column {
                        Text(L10n.tz(context, "全国地区选择"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(
                            L10n.tz(context, "用于{0}对照 · 全国 {1} 市", L10n.tz(context, stage.matchTitle), ChinaRegionCatalog.allCityCount),
                            color = ZybColors.textSecondary, fontSize = 12.sp,
                        )
                        Text(L10n.tz(context, "省份"), modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Medium)
                        FlowRow {
                            // Choosing a different province clears the city and the search
                            // keyword; tapping the selected province again leaves both untouched.
                            ChinaRegionCatalog.provinces.forEach { p ->
                                FilterChip(
                                    selected = province == p,
                                    onClick = { if (province != p) { profileProvince.value = p; profileCity.value = ""; cityKeyword = "" } },
                                    label = { Text(p) },
                                    modifier = Modifier.padding(4.dp),
                                    colors = chipColors,
                                )
                            }
                        }
                        if (province.isNotBlank()) {
                            Text(
                                L10n.tz(context, "城市 · {0} · {1} 个", province, citiesInProvince.size),
                                modifier = Modifier.padding(top = 8.dp), color = ZybColors.textPrimary, fontWeight = FontWeight.Medium,
                            )
                            OutlinedTextField(
                                value = cityKeyword,
                                onValueChange = { cityKeyword = it },
                                label = { Text(L10n.tz(context, "搜索城市")) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            )
                            FlowRow {
                                // Only the filtered cities get chips; a city already chosen stays
                                // selected even when the keyword hides its chip.
                                citiesInProvince.forEach { c ->
                                    FilterChip(
                                        selected = city == c,
                                        onClick = { profileCity.value = c },
                                        label = { Text(c) },
                                        modifier = Modifier.padding(4.dp),
                                        colors = chipColors,
                                    )
                                }
                            }
                        }
                        Text(
                            if (city.isNotBlank()) L10n.tz(context, "已选：{0} · {1}", province, city) else L10n.tz(context, "未选择"),
                            modifier = Modifier.padding(top = 8.dp), color = ZybColors.secondary, fontSize = 12.sp,
                        )
                        // "Next" stays disabled until a city is picked, which in turn needs a
                        // province.
                        Button(
                            onClick = { step = 2 }, enabled = city.isNotBlank(),
                            modifier = Modifier.fillMaxWidth().padding(top = 16.dp), colors = primaryBtn,
                        ) { Text(L10n.tz(context, "下一步")) }
                    }
                }
                // ② 年龄 / 成绩
                2 -> LuxSurface(cornerRadius = 18.dp, highlighted = true, padding = 16.dp) {
                    Column {
                        Text(
                            L10n.tz(context, if (isAge) "填写孩子年龄" else "填写成绩 / 评估"),
                            color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            L10n.tz(context, "当前：{0} · {1} · {2}", province, city, L10n.tz(context, stage.title)),
                            color = ZybColors.textSecondary, fontSize = 12.sp,
                        )
                        // The score is kept as text; the stepper is given max as its upper bound.
                        ScoreStepperField(
                            score, onValueChange = { composeScore.value = it },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                            label = L10n.tz(context, if (isAge) "孩子年龄" else "成绩 / 评估"),
                            unit = if (isAge) L10n.tz(context, "岁") else L10n.tz(context, "分"),
                            max = max,
                            supportingText = L10n.tz(context, stage.scorePrompt),
                        )
                        // Going back to step 1 keeps the entered score.
                        Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth(), colors = primaryBtn) { Text(L10n.tz(context, "上一步")) }
                        // Matching needs only a parseable number: "85" or "85.5" enables the
                        // button, while "" or "abc" does not; this check does not compare the
                        // value against max.
                        Button(
                            onClick = { step = 3 }, enabled = score.toDoubleOrNull() != null,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp), colors = primaryBtn,
                        ) { Text(L10n.tz(context, "开始匹配")) }
                    }
                }
                // ③ 冲/稳/保名单
                else -> {
                    // maxScore truncates the Double cap, so 750.0 becomes 750; the hero receives
                    // every merged tag in list order.
                    MatchResultHero(
                        title = L10n.tz(context, "{0} · {1} · {2}匹配", province, city, L10n.tz(context, stage.matchTitle)),
                        subtitle = L10n.tz(context, stage.matchHint),
                        scoreText = score,
                        unit = if (isAge) L10n.tz(context, "岁") else L10n.tz(context, "分"),
                        maxScore = max.toInt(),
                        tags = merged.map { it.tag },
                        scoreLabel = L10n.tz(context, if (isAge) "孩子年龄" else "你的分数"),
                    )
                    Spacer(Modifier.height(12.dp))
                    ResultPanel {
                        // Edits here change score, which re-runs the merge above but not the
                        // fetch, because the effect is keyed only on step and city.
                        ScoreStepperField(
                            score, onValueChange = { composeScore.value = it },
                            label = L10n.tz(context, if (isAge) "调整年龄" else "调整分数"),
                            unit = if (isAge) L10n.tz(context, "岁") else L10n.tz(context, "分"),
                            max = max, supportingText = L10n.tz(context, "调整后名单会自动刷新"),
                        )
                        // Syncing is checked first, so an empty remote list only reports "no data"
                        // once the fetch has finished.
                        Text(
                            when {
                                syncing -> L10n.tz(context, "正在同步学校库…")
                                remote.isEmpty() -> L10n.tz(context, "学校库暂无该市数据，已显示本地百科")
                                else -> L10n.tz(context, "已同步学校库，并结合本地百科补全介绍")
                            },
                            modifier = Modifier.padding(top = 8.dp), color = ZybColors.textSecondary, fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.height(14.dp))
                    MatchSectionTitle(L10n.tz(context, "{0} · {1} 所参考校", city, merged.size), L10n.tz(context, "点击学校查看详情"))
                    // Ranks are 1-based positions in the merged list order, not positions inside a
                    // tier.
                    merged.forEachIndexed { i, s ->
                        Spacer(Modifier.height(10.dp))
                        MatchSchoolCard(
                            rank = i + 1,
                            name = s.name,
                            meta = listOf(s.district, s.nature, s.level).filter { it.isNotBlank() }
                                .joinToString(" · ") { L10n.tz(context, it) },
                            tag = s.tag,
                            detail = s.features,
                            onClick = { detail = s },
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // Each copied line is "tag · name · district", one school per line.
                    OutlinedButton(onClick = {
                        copyText(context, merged.joinToString("\n") { "${it.tag} · ${it.name} · ${it.district}" })
                        Toast.makeText(context, L10n.tz(context, "已复制匹配名单"), Toast.LENGTH_SHORT).show()
                    }, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(context, "复制名单")) }
                    // The prompt carries the region, the stage, the current score and every school
                    // with its tag, joined by "、".
                    OutlinedButton(onClick = {
                        onAiAsk(
                            L10n.tz(context, "{0} · {1} · {2}匹配", province, city, L10n.tz(context, stage.matchTitle)) +
                                " · $score\n" + merged.joinToString("、") { "${it.name}（${it.tag}）" }
                        )
                    }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { Text(L10n.tz(context, "问 AI 解读这份名单")) }
                    // The link to detailed senior-high application choices appears only for the
                    // SENIOR stage.
                    if (stage == K12Stage.SENIOR) {
                        OutlinedButton(onClick = onZhongkao, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Text(L10n.tz(context, "中考详细志愿 →"))
                        }
                    }
                    // 正式报告由服务端生成，拿到 taskId 后去支付页解锁。
                    Button(
                        onClick = {
                            reporting.value = true
                            scope.launch {
                                // reporting is set to true before the coroutine starts, so the
                                // button disables at once; this lambda never clears it itself, and
                                // the coroutine runs in this composable's remembered scope.
                                runReportGeneration(context, api, stage, onPayment, profileProvince, profileCity, composeScore, reporting)
                            }
                        },
                        enabled = !reporting.value,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp), colors = primaryBtn,
                    ) {
                        // The label swaps to the running text while reporting is true; otherwise
                        // it shows the stage's price label.
                        Text(
                            if (reporting.value) L10n.tr(context, "guide_gen_running")
                            else L10n.tr(context, "guide_gen_formal") + " · " + stage.reportPriceLabel
                        )
                    }
                    Text(
                        L10n.tz(context, "幼儿园→幼升小→小升初→中考→高考费用由低到高；通行证可全学段通用"),
                        modifier = Modifier.padding(top = 6.dp), color = ZybColors.textMuted, fontSize = 11.sp,
                    )
                    // Restarting keeps the province, city and score, and reaching step 3 again
                    // re-runs the fetch because step is one of the effect's keys.
                    Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { Text(L10n.tz(context, "重新选择")) }
                }
            }
        }
    }
}

/**
 * Shared by the browse, detail and match screens to copy text.
 */
internal fun copyText(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Replaces the current primary clip with a plain-text clip labelled "school".
    clipboard.setPrimaryClip(ClipData.newPlainText("school", text))
}
