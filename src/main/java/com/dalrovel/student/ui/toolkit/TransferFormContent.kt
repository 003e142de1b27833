/*
 * Builds the input form for a school transfer assessment and submits it. The class keeps no state
 * of its own: every answer is read from and written to MutableState objects passed in by the
 * caller, so the values outlive this object and any recomposition. Content lays the questions out
 * in order, and some answers change others: the stage sets the grade range and whether the key
 * senior target exists, and the hukou switch hides the permit and social-insurance fields. The
 * button gathers all the states into one JSONObject and passes it to runRequest with busy and out,
 * under the key "transfer" and the path "transfer/assess".
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// ── Transfer assessment form: 转学参评 ──
internal class TransferFormContent(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val context: Context,
    private val trStage: MutableState<String>,
    private val trGrade: MutableState<Int>,
    private val trTarget: MutableState<String>,
    private val meta: MutableState<JSONObject>,
    private val trCity: MutableState<String>,
    private val trScope: MutableState<String>,
    private val trReason: MutableState<String>,
    private val trWindow: MutableState<String>,
    private val trSeat: MutableState<String>,
    private val trHukou: MutableState<Boolean>,
    private val trPermit: MutableState<Boolean>,
    private val trSocial: MutableState<String>,
    private val trGaokaoThere: MutableState<Boolean>,
    private val trGkProvince: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val trChecked: SnapshotStateList<String>,
    private val out: SnapshotStateMap<String, JSONObject>,
) {
    /**
     * Each recomposition reads the current state values, so a change to one answer, such as stage
     * or hukou, redraws the dependent rows in the same pass.
     */
    @Composable
    fun Content() {
            // Changing stage resets the grade to 1 because the ranges differ. For example, primary
            // grade 5 moved to junior would fall outside 1..3 and leave no grade chip selected.
            // Leaving senior while keySenior is chosen falls back to public, because the keySenior
            // chip is only offered for senior.
            Muted(tz(context, "学段")); ChipChoice(listOf("primary" to tz(context, "小学"), "junior" to tz(context, "初中"), "senior" to tz(context, "高中")), trStage.value) { trStage.value = it; trGrade.value = 1; if (it != "senior" && trTarget.value == "keySenior") trTarget.value = "public" }
            Muted(tz(context, "当前年级"))
            // Grades count within the stage, so junior grade 2 and senior grade 2 are both stored
            // as 2 and only trStage tells them apart.
            val gradeRange = if (trStage.value == "primary") 1..6 else 1..3
            // Each number is both the stored value and the argument filled into the localized
            // template for its label.
            ChipChoice(gradeRange.map { it to tz(context, "{0} 年级", it) }, trGrade.value) { trGrade.value = it }
            Muted(tz(context, "转入城市"))
            // The preset chips from meta's "transferCities" and the free-text field below both
            // write trCity. A typed name with no matching preset simply leaves every chip
            // unselected. The value is trimmed only on submit.
            ChipChoice(strings(meta.value.optJSONArray("transferCities")).map { it to it }, trCity.value) { trCity.value = it }
            TextInputField(
                tz(context, "选择或输入城市"),
                trCity.value,
                Modifier.fillMaxWidth(),
                20,
            ) { trCity.value = it }

            Muted(tz(context, "转学范围"))
            // The English keys, not the translated labels, are stored and submitted, so tz can
            // change the wording without changing the request.
            ChipChoice(
                listOf("sameDistrict" to tz(context, "同区转学"), "crossDistrict" to tz(context, "跨区转学"), "crossCity" to tz(context, "跨市转学"), "crossProvince" to tz(context, "跨省转学")),
                trScope.value,
            ) { trScope.value = it }
            Muted(tz(context, "转学理由"))
            ChipChoice(
                listOf("hukouMove" to tz(context, "户籍迁移"), "houseMove" to tz(context, "购房或搬家"), "parentJob" to tz(context, "父母工作调动"), "special" to tz(context, "身体或特殊原因"), "choice" to tz(context, "择校（无迁移）")),
                trReason.value,
            ) { trReason.value = it }
            Muted(tz(context, "计划办理时间"))
            ChipChoice(listOf("summer" to tz(context, "暑假"), "winter" to tz(context, "寒假"), "midterm" to tz(context, "学期中")), trWindow.value) { trWindow.value = it }
            Muted(tz(context, "目标学校有空余学位"))
            ChipChoice(listOf("yes" to tz(context, "有"), "unknown" to tz(context, "不清楚"), "no" to tz(context, "没有")), trSeat.value) { trSeat.value = it }
            Muted(tz(context, "目标学校类型"))
            // The option list is rebuilt on each recomposition, so keySenior appears and
            // disappears with the stage. The stage handler above keeps trTarget from holding it
            // after the stage leaves senior.
            ChipChoice(
                listOf("public" to tz(context, "公办"), "private" to tz(context, "民办")) + if (trStage.value == "senior") listOf("keySenior" to tz(context, "更高层次的重点高中")) else emptyList(),
                trTarget.value,
            ) { trTarget.value = it }
            SwitchRow(tz(context, "孩子户籍在转入地"), trHukou.value) { trHukou.value = it }
            // Turning hukou on only hides these two fields and does not clear them. Turning it off
            // again shows the earlier entries.
            if (!trHukou.value) {
                SwitchRow(tz(context, "有效居住证"), trPermit.value) { trPermit.value = it }
                // Social-insurance months are kept as raw text and turned into a number only at
                // submit time, through numOrNull.
                NumField(tz(context, "社保连续月数"), trSocial.value, Modifier.fillMaxWidth()) { trSocial.value = it }
            }
            if (trStage.value == "senior") {
                SwitchRow(tz(context, "打算在转入省参加高考"), trGaokaoThere.value) { trGaokaoThere.value = it }
                // The target gaokao province is picked separately from the transfer city.
                if (trGaokaoThere.value) {
                    Muted(tz(context, "转入省份"))
                    // The row scrolls sideways so the whole province list fits on one line.
                    // rememberScrollState keeps the scroll offset across recompositions while this
                    // row stays shown.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // A chip counts as selected when its name equals trGkProvince. Because the
                        // state holds a single string, at most one chip is selected at a time.
                        for (p in PROVINCES) FilterChip(selected = trGkProvince.value == p, onClick = { toggleProvince(p, trGkProvince) }, label = { Text(p) })
                    }
                }
            }
            // The submitted body still carries permit, social months and province when their
            // fields are hidden. Stale values can be sent, except planGaokaoThere, which is forced
            // false outside senior. The button is enabled only while busy is false, and trChecked
            // is cleared before each request.
            Button(
                onClick = {
                    trChecked.clear(); val body = JSONObject()
                        .put("stage", trStage.value)
                        .put("grade", trGrade.value)
                        .put("city", trCity.value.trim())
                        .put("scope", trScope.value)
                        .put("reason", trReason.value)
                        .put("window", trWindow.value)
                        .put("seatAvailable", trSeat.value)
                        .put("targetType", trTarget.value)
                        .put("hukouLocal", trHukou.value)
                        .put("residencePermit", trPermit.value)
                        .put("socialMonths", numOrNull(trSocial.value))
                        .put("planGaokaoThere", trStage.value == "senior" && trGaokaoThere.value)
                        .put("targetGaokaoProvince", trGkProvince.value)
                    runRequest(scope, busy, out, api, context, "transfer", "transfer/assess", body)
                },
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth(),
            ) { TransferButtonLabel(context) }
    }

    /** Tapping a province chip selects it; tapping the selected one again clears it (empty means none). */
    private fun toggleProvince(p: String, province: MutableState<String>) {
        // Tapping a different province replaces the current one in one step, without clearing it
        // first.
        province.value = if (province.value == p) "" else p
    }
}
