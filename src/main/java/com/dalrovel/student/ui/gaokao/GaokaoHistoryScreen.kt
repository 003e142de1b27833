package com.dalrovel.student.ui.gaokao

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun trendCloseLabel(context: Context) = Text(L10n.tz(context, "关闭"))

private fun objects(arr: JSONArray?): List<JSONObject> =
    if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

private fun strings(arr: JSONArray?): List<String> =
    if (arr == null) emptyList() else (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }

/** 选中即设值，再点一次清空。 */
@Composable
private fun Chips(options: List<String>, value: String, label: (String) -> String, onChange: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o -> FilterChip(selected = value == o, onClick = { onChange(if (value == o) "" else o) }, label = { Text(label(o)) }) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GaokaoHistoryScreen(api: ApiClient, tab: String = "scoreline", onBack: () -> Unit) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    LocalUiLocale.current
    fun tz(source: String) = L10n.tz(context, source)
    val scope = rememberCoroutineScope()
    val kind = remember { mutableStateOf(if (tab in listOf("scoreline", "major", "plan")) tab else "scoreline") }
    val meta = remember { mutableStateOf(JSONObject()) }
    val province = remember { mutableStateOf("") }
    val school = remember { mutableStateOf("") }
    val subjectType = remember { mutableStateOf("") }
    val batch = remember { mutableStateOf("") }
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val queryGen = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    val trendOpen = remember { mutableStateOf(false) }
    val trendTitle = remember { mutableStateOf("") }
    val trend = remember { mutableStateOf<List<TrendPoint>>(emptyList()) }

    fun params(): Map<String, String> = mapOf(
        "province" to province.value, "schoolName" to school.value.trim(),
        "subjectType" to subjectType.value, "batch" to batch.value,
    )

    // A query needs a province or a school; otherwise only the hint is shown.
    fun query() {
        if (province.value.isBlank() && school.value.isBlank()) {
            message.value = tz("请输入省份或院校后查询")
            return
        }
        val gen = ++queryGen.value
        scope.launch {
            loading.value = true
            message.value = ""
            try {
                val data = when (kind.value) {
                    "major" -> api.gaokaoHistoryMajors(params())
                    "plan" -> api.gaokaoHistoryPlans(params())
                    else -> api.gaokaoHistoryScorelines(params())
                }
                if (gen == queryGen.value) rows.value = objects(data.optJSONArray("rows"))
            } catch (e: Exception) {
                if (gen == queryGen.value) {
                    rows.value = emptyList()
                    message.value = e.message ?: tz("加载失败，请稍后重试")
                }
            }
            if (gen == queryGen.value) loading.value = false
        }
    }

    // The trend follows the tapped row's school (and major), keeping the province and subject type.
    fun openTrend(row: JSONObject) {
        val p = params() + mapOf("schoolName" to str(row, "schoolName"), "province" to str(row, "province").ifBlank { province.value }) +
            (if (kind.value == "major") mapOf("majorName" to str(row, "majorName")) else emptyMap())
        trendTitle.value = listOf(str(row, "schoolName"), str(row, "majorName")).filter { it.isNotBlank() }.joinToString(" · ")
        scope.launch {
            val list = runCatching {
                when (kind.value) {
                    "major" -> api.gaokaoHistoryMajorTrend(p)
                    "plan" -> api.gaokaoHistoryPlanTrend(p)
                    else -> api.gaokaoHistoryScorelineTrend(p)
                }
            }.getOrElse { e ->
                message.value = e.message ?: tz("加载失败，请稍后重试")
                return@launch
            }
            val key = if (kind.value == "plan") "planCount" else "minScore"
            // One point per year: the lowest score across groups, or the summed enrolment.
            trend.value = list.groupBy { it.optInt("year") }.mapNotNull { (year, items) ->
                (if (kind.value == "plan") items.sumOf { it.optDouble(key, 0.0) } else items.map { it.optDouble(key) }.filterNot { it.isNaN() }.minOrNull())
                    ?.let { TrendPoint(year, it) }
            }.sortedBy { it.year }
            trendOpen.value = true
        }
    }

    LaunchedEffect(Unit) { meta.value = runCatching { api.gaokaoHistoryMeta() }.getOrDefault(JSONObject()) }

    Box(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(tz("高考历史数据"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(tz("历年投档线、专业分数线与招生计划"), fontSize = 13.sp, color = ZybColors.textSecondary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("scoreline" to "投档线", "major" to "专业分数线", "plan" to "招生计划").forEach { (k, label) ->
                        FilterChip(selected = kind.value == k, onClick = { kind.value = k; rows.value = emptyList(); if (province.value.isNotBlank() || school.value.isNotBlank()) query() }, label = { Text(tz(label)) })
                    }
                }
                Text(tz("省份"), color = ZybColors.textMuted, fontSize = 12.sp)
                Chips(objects(meta.value.optJSONArray("provinces")).map { str(it, "short", "name") }, province.value, { it }) { province.value = it }
                OutlinedTextField(school.value, { school.value = it.take(30) }, Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text(tz("请输入省份或院校")) })
                Text(tz("科类"), color = ZybColors.textMuted, fontSize = 12.sp)
                Chips(strings(meta.value.optJSONArray("subjectTypes")), subjectType.value, { tz(it) }) { subjectType.value = it }
                Text(tz("批次"), color = ZybColors.textMuted, fontSize = 12.sp)
                Chips(strings(meta.value.optJSONArray("batches")), batch.value, { tz(it) }) { batch.value = it }
                Button(onClick = { query() }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value) { Text(tz("查询")) }
                if (message.value.isNotBlank()) Text(message.value, color = ZybColors.textMuted, fontSize = 13.sp)
                if (loading.value) Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                rows.value.forEach { r ->
                    LuxSurface(Modifier.fillMaxWidth(), 14.dp, onClick = { openTrend(r) }) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(listOf(str(r, "schoolName"), str(r, "majorName")).filter { it.isNotBlank() }.joinToString(" · "), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(listOf(str(r, "year"), str(r, "province"), tz(str(r, "subjectType")), tz(str(r, "batch")), str(r, "groupName").let { if (it.isBlank()) "" else "${tz("专业组")} $it" }).filter { it.isNotBlank() }.joinToString(" · "), color = ZybColors.textSecondary, fontSize = 12.sp)
                            Text(
                                if (kind.value == "plan") "${tz("招生计划")} ${str(r, "planCount")}"
                                else "${tz("最低分")} ${str(r, "minScore").ifBlank { "-" }} · ${tz("最低位次")} ${str(r, "minRank").ifBlank { "-" }}",
                                color = ZybColors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
                Text(tz("数据为第三方整理，仅供参考，以各省考试院正式公布为准。"), color = ZybColors.textMuted, fontSize = 11.sp)
            }
        }
    }

    if (trendOpen.value) {
        AlertDialog(
            onDismissRequest = { trendOpen.value = false },
            title = { Text(trendTitle.value) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(tz(if (kind.value == "plan") "同年各科类、批次的招生人数合计" else "同年多个专业组时取最低分"), color = ZybColors.textMuted, fontSize = 12.sp)
                    val max = trend.value.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
                    trend.value.forEach { p ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("${p.year}", Modifier.width(44.dp), fontSize = 12.sp)
                            Box(Modifier.weight(1f).height(8.dp)) {
                                Box(Modifier.fillMaxWidth((p.value / max).toFloat().coerceIn(0f, 1f)).height(8.dp).background(ZybColors.primary, RoundedCornerShape(999.dp)))
                            }
                            Text(p.value.toLong().toString(), fontSize = 12.sp)
                        }
                    }
                }
            },
            confirmButton = { TrendDialogCloseButton(trendOpen, context)() },
        )
    }
}
