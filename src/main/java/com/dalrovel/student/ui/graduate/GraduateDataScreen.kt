/*
 * Searches two graduate-admission datasets, chosen by a tab, through ApiClient and shows paged
 * result rows, with a per-row dialog of yearly values drawn as bars. All state lives in remembered
 * Compose state inside GraduateDataScreen. search() builds query parameters from the filters,
 * launches the request on the composition scope, and then replaces or appends rows. openTrend()
 * fetches the yearly points for one row and opens the dialog. A one-time metadata request fills
 * the year pills, and switching tabs clears the year and the rows and reruns the search when a
 * school or major has been entered.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Disclaimer shown under the search button; like every other label, it is passed through tr before
 * display.
 */
private const val GRAD_DATA_DISCLAIMER = "数据为第三方整理，仅供参考，以研招网和各招生单位正式公布为准。"

/**
 * The opt-in is required because the year and degree pill groups use FlowRow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GraduateDataScreen(
    api: ApiClient,
    initialTab: String? = "retest",
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    // Every visible label goes through L10n.tz with the current context; this same function is
    // handed to DataRow as its tr parameter.
    fun tr(value: String) = L10n.tz(ctx, value)
    val palette = LocalAppearancePalette.current
    val scope = rememberCoroutineScope()
    // Any initialTab other than "plan", including null, opens the retest tab.
    var tab by remember { mutableStateOf(if (initialTab == "plan") "plan" else "retest") }
    var school by remember { mutableStateOf("") }
    var major by remember { mutableStateOf("") }
    // An empty year, degree or mode means the "any" pill is selected; year and degree are still
    // sent as empty parameters.
    var year by remember { mutableStateOf("") }
    var degree by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf("") }
    val retestYears = remember { mutableStateListOf<String>() }
    val planYears = remember { mutableStateListOf<String>() }
    // Holds the raw JSON objects of every page loaded so far; total is the server-reported count
    // that drives the header number and the load-more button.
    val rows = remember { mutableStateListOf<JSONObject>() }
    var total by remember { mutableIntStateOf(0) }
    // The last page that loaded successfully; the next load-more requests page + 1.
    var page by remember { mutableIntStateOf(1) }
    var loading by remember { mutableStateOf(false) }
    // The tab whose search is currently running.
    var loadingTab by remember { mutableStateOf("") }
    // Separates "no search yet" from "search returned nothing", which decides whether the empty
    // hint and the count are shown.
    var searched by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var trendTitle by remember { mutableStateOf("") }
    var trendOpen by remember { mutableStateOf(false) }
    // Points for the open trend dialog, replaced on each successful openTrend.
    val trend = remember { mutableStateListOf<TrendPoint>() }

    // Each array element is converted with toString, so a numeric 2024 becomes "2024"; a missing
    // key yields an empty list.
    fun yearsFrom(obj: JSONObject, key: String): List<String> {
        val arr = obj.optJSONArray(key) ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                add(arr.opt(i).toString())
            }
        }
    }

    // reset = true requests page 1 and replaces rows; false requests the page after the current
    // one and appends. For example, after page 2 has loaded, search(false) asks for page 3.
    fun search(reset: Boolean) {
        val schoolVal = school.trim()
        val majorVal = major.trim()
        if (schoolVal.isEmpty() && majorVal.isEmpty()) {
            error = tr("请输入院校或专业")
            return
        }
        // This check comes after input validation, so the "enter school or major" error still
        // shows while a request is running. Overlapping requests for the same tab are dropped,
        // not queued.
        if (loading && loadingTab == tab) return
        val nextPage = if (reset) 1 else page + 1
        // The page size is fixed at 20; load-more stays visible while rows.size is below total.
        val params = mutableMapOf(
            "school" to schoolVal,
            "major" to majorVal,
            "year" to year,
            "degree" to degree,
            "page" to nextPage.toString(),
            "size" to "20",
        )
        // The study-mode filter is sent only for the plan dataset.
        if (tab == "plan") params["mode"] = mode
        // The tab is captured at launch so the callbacks can tell whether the user has switched
        // tabs since the request started.
        val currentTab = tab
        loading = true
        loadingTab = currentTab
        error = ""
        scope.launch {
            runCatching {
                if (currentTab == "retest") api.retestLines(params) else api.enrollPlans(params)
            }.onSuccess { res ->
                // A search of a tab left meanwhile is dropped; the newer search owns the list.
                if (currentTab != tab) return@onSuccess
                // A missing "rows" array counts as an empty page, and mapNotNull skips elements
                // that are not objects.
                val arr = res.optJSONArray("rows")
                val list = if (arr == null) {
                    emptyList<JSONObject>()
                } else {
                    (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i) }
                }
                if (reset) rows.clear()
                rows.addAll(list)
                // Without a "total" field the count falls back to the loaded row count, which
                // makes rows.size < total false and hides load-more.
                total = res.optInt("total", rows.size)
                // page advances only on success, so a failed load-more retries the same page next
                // time.
                page = nextPage
                searched = true
            }.onFailure {
                if (currentTab != tab) return@onFailure
                // A failed reset search clears the old rows; a failed load-more keeps the rows
                // already loaded.
                if (reset) rows.clear()
                error = tr("查询失败，请稍后再试")
            }
            // Runs after both success and failure, including for stale tabs. loading is cleared
            // only if no newer search has taken loadingTab: a retest search followed by a plan
            // search leaves loading true when the retest one finishes.
            if (currentTab == loadingTab) loading = false
        }
    }

    // Looks up the row's school, major and degree in the endpoint matching the current tab, and
    // plots "total" for retest or "planCount" for plan.
    fun openTrend(row: JSONObject) {
        val currentTab = tab
        val valueKey = if (currentTab == "retest") "total" else "planCount"
        // The title is set before the request, so it already holds the new row's name when the
        // dialog opens.
        trendTitle = "${str(row, "schoolName")} · ${str(row, "majorName")}"
        scope.launch {
            runCatching {
                val name = str(row, "schoolName")
                val majorName = str(row, "majorName")
                val degree = str(row, "degreeType")
                if (currentTab == "retest") {
                    api.retestTrend(name, majorName, degree)
                } else {
                    api.planTrend(name, majorName, degree)
                }
            }.onSuccess { points ->
                trend.clear()
                // Points whose value key is missing or null are skipped; the year comes from
                // optInt. For example, {year: 2023, total: 350} on retest becomes TrendPoint(2023,
                // 350.0).
                points.forEach { point ->
                    if (point.has(valueKey) && !point.isNull(valueKey)) {
                        trend.add(TrendPoint(point.optInt("year"), point.optDouble(valueKey)))
                    }
                }
                // The dialog opens only on success; a failure shows the shared error text under
                // the search button instead.
                trendOpen = true
            }.onFailure {
                error = tr("查询失败，请稍后再试")
            }
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition. A failure is ignored,
    // leaving only the "all/latest year" pill.
    LaunchedEffect(Unit) {
        runCatching { api.graduateDataMeta() }.onSuccess { meta ->
            retestYears.clear()
            retestYears.addAll(yearsFrom(meta, "retestYears"))
            planYears.clear()
            planYears.addAll(yearsFrom(meta, "planYears"))
        }
    }

    // A fixed header row sits above a scrolling column that holds the tabs, the search card and
    // the results card.
    Column(modifier = Modifier.fillMaxSize().background(palette.pageBrush)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = tr("返回"),
                    tint = palette.textPrimary,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    tr("考研数据查询"),
                    color = palette.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(tr("历年复试分数线与硕士招生计划"), color = palette.textMuted, fontSize = 12.sp)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                listOf("retest" to "复试分数线", "plan" to "招生计划").forEach { (value, label) ->
                    GradPill(tr(label), selected = tab == value) {
                        // Switching tabs resets year because the two tabs offer different year
                        // lists; school, major, degree and mode are kept. isNotBlank matches the
                        // trimmed-empty check in search, so the automatic search never hits its
                        // input error.
                        if (tab != value) {
                            tab = value
                            year = ""
                            rows.clear()
                            total = 0
                            if (school.isNotBlank() || major.isNotBlank()) {
                                search(true)
                            } else {
                                searched = false
                            }
                        }
                    }
                }
            }

            GradCard(title = tr("查询")) {
                GradField(tr("院校"), tr("如：武汉大学"), school, onValueChange = { school = it })
                GradField(tr("专业"), tr("专业名称或代码"), major, onValueChange = { major = it })

                Text(tr("年份"), fontSize = 12.sp, color = palette.textSecondary, fontWeight = FontWeight.SemiBold)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The empty-year pill is labelled differently for each tab.
                    GradPill(label = if (tab == "retest") tr("全部年份") else tr("最新年份"), selected = year.isEmpty()) { year = "" }
                    val years = if (tab == "retest") retestYears else planYears
                    // Only the first six years are shown, in the order the metadata returned them.
                    years.take(6).forEach { item ->
                        GradPill(label = item, selected = year == item) { year = item }
                    }
                }

                Text(tr("学位类型"), fontSize = 12.sp, color = palette.textSecondary, fontWeight = FontWeight.SemiBold)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping a selected degree pill keeps it selected, and only "any" clears it;
                    // mode pills instead toggle off when tapped again.
                    GradPill(tr("不限"), selected = degree.isEmpty()) { degree = "" }
                    listOf("学硕", "专硕").forEach { item ->
                        GradPill(tr(item), selected = degree == item) { degree = item }
                    }
                    if (tab == "plan") {
                        listOf("全日制", "非全日制").forEach { item ->
                            GradPill(tr(item), selected = mode == item) { mode = if (mode == item) "" else item }
                        }
                    }
                }

                // The query button always starts again from page 1.
                GradPrimaryButton(tr("查询"), loading = loading, modifier = Modifier.fillMaxWidth()) { search(true) }
                if (error.isNotBlank()) {
                    Text(error, fontSize = 12.sp, color = Color(0xFFDC2626))
                }
                Text(
                    tr(GRAD_DATA_DISCLAIMER),
                    fontSize = 11.sp,
                    color = palette.textMuted,
                )
            }

            GradCard(
                title = tr(if (tab == "retest") "复试分数线" else "招生计划"),
                trailing = if (searched) total.toString() else null,
            ) {
                // The empty hint appears only after a finished search that produced no rows.
                if (searched && rows.isEmpty()) {
                    EmptyHint(tr("暂无数据"))
                }
                rows.forEach { row ->
                    DataRow(tab, row, ::tr) { openTrend(row) }
                }
                // More pages are available while fewer rows than the reported total are loaded
                if (rows.isNotEmpty() && rows.size < total) {
                    // Appends the next page to the existing rows.
                    GradPrimaryButton(tr("加载更多"), loading = loading, modifier = Modifier.fillMaxWidth()) { search(false) }
                }
            }

            Spacer(modifier = Modifier.height(80.dp))
        }
    }

    // The bar scaling and footnote follow the tab at render time, not the tab that was active when
    // the trend was fetched.
    if (trendOpen) {
        AlertDialog(
            onDismissRequest = { trendOpen = false },
            confirmButton = {
                TextButton(onClick = { trendOpen = false }) { Text(tr("关闭")) }
            },
            title = {
                Text(trendTitle, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(tr("历年趋势"), fontSize = 12.sp, color = palette.textSecondary)
                    if (trend.isEmpty()) {
                        EmptyHint(tr("暂无历年数据"))
                    } else {
                        TrendBars(list = trend, retest = tab == "retest")
                    }
                    Text(
                        tr(if (tab == "retest") "同年多个院系时取最低总分" else "同年各院系、学习方式的招生人数合计"),
                        fontSize = 11.sp,
                        color = palette.textMuted,
                    )
                }
            },
        )
    }
}

/**
 * Centered muted text with vertical padding, used for both empty results and an empty trend.
 */
@Composable
private fun EmptyHint(text: String) {
    val palette = LocalAppearancePalette.current
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = palette.textMuted, fontSize = 13.sp)
    }
}

/**
 * The whole row is clickable and opens its trend; the header shows the school name with the total
 * score for retest or the plan count plus a unit for plan.
 */
@Composable
private fun DataRow(tab: String, row: JSONObject, tr: (String) -> String, onTrend: () -> Unit) {
    val palette = LocalAppearancePalette.current
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onTrend).padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                str(row, "schoolName"),
                modifier = Modifier.weight(1f),
                color = palette.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            if (tab == "retest") {
                Text(dataNum(row, "total"), color = ZybColors.primary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            } else {
                Text(dataNum(row, "planCount"), color = ZybColors.primary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                Text(" ${tr("人")}", color = ZybColors.primary, fontSize = 11.sp)
            }
        }

        // The degree falls back to "-" when it is blank.
        val degreeText = str(row, "degreeType").ifBlank { "-" }
        val sub = if (tab == "retest") {
            degreeText + " · " + (str(row, "year"))
        } else {
            degreeText + str(row, "studyMode").let { if (it.isBlank()) "" else " · ${tr(it)}" }
        }
        // sub begins with the untranslated degree, so removePrefix strips it and keeps the tail,
        // which is then shown after the translated degree. For example, degree X in year 2024 on
        // retest gives sub "X · 2024", displayed as tr(X) followed by " · 2024".
        Text("${str(row, "majorName")} ${str(row, "majorCode")} · ${tr(degreeText)}${sub.removePrefix(degreeText)}", color = palette.textSecondary, fontSize = 12.sp)

        // A blank department shows a placeholder label.
        Text(str(row, "department").ifBlank { tr("不区分院系") }, color = palette.textSecondary, fontSize = 12.sp)

        if (tab == "retest") {
            Text(
                "${tr("政治")} ${dataNum(row, "politics")} · ${tr("外语")} ${dataNum(row, "foreign")} · ${tr("专业课一")} ${dataNum(row, "subject1")} · ${tr("专业课二")} ${dataNum(row, "subject2")}",
                color = palette.textMuted,
                fontSize = 11.sp,
            )
        } else {
            // Research areas are limited to one line and exam subjects to two; each is omitted
            // when blank.
            val areas = str(row, "areas")
            val exams = str(row, "examSubjects")
            if (areas.isNotBlank()) {
                Text("${tr("研究方向")}：$areas", color = palette.textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (exams.isNotBlank()) {
                Text("${tr("考试科目")}：$exams", color = palette.textMuted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Text("${tr("历年趋势")} ›", color = ZybColors.primary, fontSize = 11.sp)
    }
}

/**
 * A missing or JSON-null value shows "-"; any other value uses its toString, so 350 gives "350"
 * and 350.5 gives "350.5".
 */
private fun dataNum(row: JSONObject, key: String): String =
    if (row.has(key) && !row.isNull(key)) row.opt(key).toString() else "-"

/**
 * The list must be non-empty because maxOf throws on an empty list; the dialog renders this only
 * when trend is non-empty.
 */
@Composable
private fun TrendBars(list: List<TrendPoint>, retest: Boolean) {
    val palette = LocalAppearancePalette.current
    val max = list.maxOf { it.value }
    // For retest, the baseline is 80% of the lowest value so the smallest bar still shows a
    // difference; plan bars start from zero. For values 300 and 350 the baseline is 240, and the
    // ratios are 60/110 ≈ 0.55 and 1.
    val min = if (retest) list.minOf { it.value } * 0.8 else 0.0
    Row(
        modifier = Modifier.fillMaxWidth().height(170.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Bottom,
    ) {
        list.forEach { point ->
            val ratio = if (max > min) ((point.value - min) / (max - min)).toFloat() else 1f
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    if (point.value % 1.0 == 0.0) point.value.toLong().toString() else point.value.toString(),
                    color = palette.textSecondary,
                    fontSize = 10.sp,
                )
                Spacer(modifier = Modifier.height(3.dp))
                Box(
                    modifier = Modifier
                        .height((20 + 110 * ratio).dp)
                        .width(18.dp)
                        .background(ZybColors.accentBrush, shape = RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp, bottomEnd = 2.dp, bottomStart = 2.dp)),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(point.year.toString(), color = palette.textMuted, fontSize = 10.sp)
            }
        }
    }
}
