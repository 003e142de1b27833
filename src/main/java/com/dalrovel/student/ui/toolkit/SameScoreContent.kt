/*
 * Renders a same-score lookup form: the user types a score, picks a province, a year and a
 * subject-type code, then presses a button that runs querySameScore, which fills the shared result
 * state. All inputs and outputs live in MutableState and SnapshotStateList holders passed in from
 * outside, so the caller owns them and they outlive each recomposition. Picking a province clears
 * the old result and reloads the year list. Once a result JSONObject is present, summary badges
 * and one row per entry in its list array are shown.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the composable function type, so an instance can fill any composable lambda slot; it
 * holds no state of its own beyond the references it is given.
 */
internal class SameScoreContent(
    private val ssYears: SnapshotStateList<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val ssScore: MutableState<String>,
    private val ssProvince: MutableState<String>,
    private val ssResult: MutableState<JSONObject?>,
    private val ssYear: MutableState<Int?>,
    private val ssTypeId: MutableState<String>,
    private val busy: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable override fun invoke() {
        SecTitle(localize(context, "同分去向"))
        Muted(localize(context, "输入省份与分数，查看同分段考生去向院校"))
        NumField(localize(context, "高考分数"), ssScore.value, Modifier.fillMaxWidth(), { ssScore.value = it })
        Muted(localize(context, "所在省份"))
        Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(6.dp), Alignment.Top) {
            for (p in PROVINCES) {
                val sel = ssProvince.value == p
                FilterChip(
                    sel,
                    {
                        ssProvince.value = p
                        // Clearing the result first keeps the old province's badges and rows from
                        // showing while the new years load.
                        ssResult.value = null
                        scope.launch { loadSameScoreYears(ssYears, api, PROVINCE_IDS[ssProvince.value], ssYear) }
                    },
                    { ProvinceLabel(p) },
                )
            }
        }
        Muted(localize(context, "查询年份"))
        // With no years loaded, a note replaces the chips and ssYear stays as it is; with years,
        // the selected key is "" when ssYear is null, so no chip is highlighted.
        if (ssYears.isEmpty()) Muted(localize(context, "自动最新")) else {
            ChipChoice(ssYears.map { it.toString() to "$it${localize(context, "年")}" }, ssYear.value?.toString() ?: "", { ssYear.value = it.toIntOrNull() })
        }
        Muted(localize(context, "科类编码"))
        ChipChoice(SAME_SCORE_TYPES.map { it.first to localize(context, it.second) }, ssTypeId.value, { ssTypeId.value = it })
        // The button is disabled while busy is true, so repeated taps cannot start a second query
        // during one already shown as running.
        Button({
            val pid = PROVINCE_IDS[ssProvince.value]
            val score = ssScore.value.toIntOrNull()
            if (pid == null || score == null) Toast.makeText(context, localize(context, "请选择省份并输入分数"), Toast.LENGTH_SHORT).show()
            else {
                busy.value = true
                val province = ssProvince.value
                scope.launch {
                    val result = mutableStateOf<JSONObject?>(ssResult.value)
                    querySameScore(api, pid, score, context, ssYear, ssTypeId, result, busy)
                    if (ssProvince.value == province) ssResult.value = result.value
                }
            }
        }, Modifier.fillMaxWidth(), enabled = !busy.value, content = BusyButtonContent(busy, context))
        val d = ssResult.value
        if (d != null) {
            Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp), Alignment.Top) {
                LevelBadge(ssProvince.value, ZybColors.primary)
                // Prefers the score echoed in the response and falls back to the typed one, so
                // with no score key and input 600 the badge reads 600 plus the localized unit.
                LevelBadge("${d.opt("score") ?: ssScore.value}${localize(context, "分")}", ZybColors.secondary)
                // A missing year key gives an empty string, which skips the year badge.
                val year = d.opt("year")?.toString().orEmpty()
                if (year.isNotBlank()) LevelBadge("$year${localize(context, "年")}", ZybColors.secondary)
                LevelBadge(localize(context, "共 {0} 所", d.opt("total") ?: 0), ZybColors.secondary)
            }
            d.optJSONArray("list").objects().forEach {
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), Arrangement.Top, Alignment.Start) {
                    Text(it.str("schoolName"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold)
                    val category = it.str("zslx")
                    // A blank minimum score or batch shows as "-", and the category is appended
                    // only when non-blank; for example, minScore 612 with a blank batch and no
                    // zslx gives the label, then 612 · -.
                    Muted("${localize(context, "最低分")} ${it.str("minScore").ifBlank { "-" }} · ${it.str("batch").ifBlank { "-" }}${if (category.isNotBlank()) " · $category" else ""}")
                }
            }
            Muted(localize(context, "数据来源掌上高考同分去向整理，仅供参考；实际录取以各省考试院公布为准。"))
        }
    }
}
