/*
 * Renders a form whose choices are bound to caller-owned MutableState fields and, on submit, sends
 * them as one JSON object. The status choice decides which location fields appear: "fresh" shows a
 * single school province, while any other value shows home-registration province, work province,
 * social insurance months and a residence permit switch. A special-case choice and a target
 * province come after that. The button builds the JSON from every field, including hidden ones,
 * and hands it to runRequest with the key "ky" and the path "kaoyan/site", together with the
 * shared busy flag and output map.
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
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Implements a composable function type, so an instance can be passed or called like any
 * composable lambda; it holds no state of its own and only reads and writes the states it is
 * given.
 */
class KyFormContent(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val context: Context,
    private val kyStatus: MutableState<String>,
    private val kySchoolProv: MutableState<String>,
    private val kyHukouProv: MutableState<String>,
    private val kyWorkProv: MutableState<String>,
    private val kySocial: MutableState<String>,
    private val kyPermit: MutableState<Boolean>,
    private val kySpecial: MutableState<String>,
    private val kyTargetProv: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val out: SnapshotStateMap<String, JSONObject>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Muted(tz(context, "考生身份"))
        ChipChoice(
            options = listOf(
                "fresh" to tz(context, "应届生"),
                "past" to tz(context, "往届生"),
                "equal" to tz(context, "同等学力"),
            ),
            value = kyStatus.value, onChange = { kyStatus.value = it },
        )
        // Only the exact value "fresh" takes this branch; "past", "equal" or any other value,
        // including an empty one, shows the four fields below instead.
        if (kyStatus.value == "fresh") {
            ProvPick(
                label = tz(context, "就读学校所在省"),
                value = kySchoolProv.value, onChange = { kySchoolProv.value = it },
            )
        } else {
            ProvPick(
                label = tz(context, "户籍所在省"),
                value = kyHukouProv.value, onChange = { kyHukouProv.value = it },
            )
            ProvPick(
                label = tz(context, "工作所在省"),
                value = kyWorkProv.value, onChange = { kyWorkProv.value = it },
            )
            NumField(
                label = tz(context, "社保连续月数"),
                value = kySocial.value,
                modifier = Modifier.fillMaxWidth(),
                onChange = { kySocial.value = it },
            )
            SwitchRow(
                label = tz(context, "有效居住证"),
                checked = kyPermit.value, onChange = { kyPermit.value = it },
            )
        }
        Muted(tz(context, "特殊情况"))
        ChipChoice(
            options = listOf(
                "none" to tz(context, "无"),
                "art" to tz(context, "需手绘 / 超 3 小时科目"),
                "single" to tz(context, "单独考试"),
            ),
            value = kySpecial.value, onChange = { kySpecial.value = it },
        )
        ProvPick(
            label = tz(context, "招生单位所在省"),
            value = kyTargetProv.value, onChange = { kyTargetProv.value = it },
        )
        // Fields hidden by the status branch keep their last values and are still put into the
        // JSON. The button is enabled only while busy is false, so taps are ignored for as long as
        // that flag stays set.
        Button(
            onClick = {
                val input = JSONObject()
                    .put("status", kyStatus.value)
                    .put("schoolProvince", kySchoolProv.value)
                    .put("hukouProvince", kyHukouProv.value)
                    .put("workProvince", kyWorkProv.value)
                    .put("socialMonths", numOrNull(kySocial.value))
                    .put("residencePermit", kyPermit.value)
                    .put("special", kySpecial.value)
                    .put("targetProvince", kyTargetProv.value)
                runRequest(scope, busy, out, api, context, "ky", "kaoyan/site", input)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
        ) { Text(tz(context, "判定报考地")) }
    }

    // Horizontally scrolling province chips; tapping the selected one clears it.
    @Composable
    private fun ProvPick(label: String, value: String, onChange: (String) -> Unit) {
        Muted(label)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A chip counts as selected only when its name equals value exactly, so at most one
            // chip per picker is highlighted.
            for (province in PROVINCES) {
                // With value "X", tapping X sends "" and clears the choice, while tapping Y sends
                // "Y" and replaces it.
                FilterChip(
                    selected = value == province,
                    onClick = { onChange(if (value == province) "" else province) },
                    label = { Text(province) },
                )
            }
        }
    }
}
