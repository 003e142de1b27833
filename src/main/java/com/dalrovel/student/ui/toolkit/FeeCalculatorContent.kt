/*
 * Renders an editable fee comparison for up to six schools and shows the results of a remote
 * calculation. Each FeeRow holds a name and a values map keyed by the keys in FEE_COLS, and edits
 * write straight into those rows and into feeMonths and feeYears. The calculate button turns every
 * row, plus the months and years, into one JSON body and passes it to runRequest under the key
 * "fee" with the path "kg/fee". The results list reads out["fee"], the same key, so it shows
 * whatever is stored there.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun FeeCalculatorContent(
    feeRows: SnapshotStateList<FeeRow>,
    out: SnapshotStateMap<String, JSONObject>,
    context: Context,
    feeMonths: MutableState<String>,
    feeYears: MutableState<String>,
    scope: CoroutineScope,
    api: ApiClient,
    busy: MutableState<Boolean>
) {
    SecTitle(translate(context, "费用计算器（最多 6 所）"))
    feeRows.forEachIndexed { i, row ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Edits change the existing row object in place rather than replacing the list
            // element.
            TextInputField(translate(context, "园所"), row.name, Modifier.weight(1f)) { row.name = it }
            // Removal uses the index from this composition, so rows after i each move down one
            // place.
            TextButton(onClick = { feeRows.removeAt(i) }) { RemoveRowContent(context) }
        }
        // Fee fields are laid out two per line
        FEE_COLS.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each pair splits into a values key and a label. An odd FEE_COLS count leaves a
                // last line with one field. A missing value shows as empty text through orEmpty.
                pair.forEach { (k, l) ->
                    NumField(translate(context, l), row.values[k].orEmpty(), Modifier.weight(1f)) { row.values[k] = it }
                }
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        NumField(translate(context, "每年在园月数"), feeMonths.value, Modifier.weight(1f)) { feeMonths.value = it }
        NumField(translate(context, "在园年数"), feeYears.value, Modifier.weight(1f)) { feeYears.value = it }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The six-row limit is checked both in onClick and in enabled.
        OutlinedButton(
            onClick = { if (feeRows.size < 6) feeRows.add(FeeRow()) },
            modifier = Modifier.weight(1f),
            enabled = feeRows.size < 6
        ) { AddRowContent(context) }
        // Disabled while busy.value is true, so a second calculation cannot start while it is set.
        Button(
            onClick = {
                val schools = JSONArray().apply {
                    // Every row is sent, including rows with blank names. Every FEE_COLS key is
                    // always present, with a missing entry passed to numOrNull as an empty string.
                    feeRows.forEach { row ->
                        put(
                            JSONObject().put("name", row.name.trim()).apply {
                                FEE_COLS.forEach { (k, _) -> put(k, numOrNull(row.values[k].orEmpty())) }
                            }
                        )
                    }
                }
                val body = JSONObject()
                    .put("months", numOrNull(feeMonths.value))
                    .put("years", numOrNull(feeYears.value))
                    .put("schools", schools)
                runRequest(scope, busy, out, api, context, "fee", "kg/fee", body)
            },
            modifier = Modifier.weight(1f),
            enabled = !busy.value
        ) { CalculateContent(context) }
    }
    // Until a result is stored under "fee", fee is null and objects receives null.
    val fee = out["fee"]
    objects(fee?.optJSONArray("rows")).forEach { row ->
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text(
                str(row, "name"),
                color = ZybColors.textPrimary,
                fontWeight = FontWeight.Bold
            )
            // Each figure is shown as str returns it, with no formatting here.
            Body(
                "${translate(context, "每月")} ${str(row, "monthly")} · ${translate(context, "每学期")} ${str(row, "semester")} · ${translate(context, "每学年")} ${str(row, "year")}"
            )
            Body(
                "${translate(context, "全周期")} ${str(row, "total")} · ${translate(context, "比最低每年多")} ${str(row, "diffYear")}"
            )
        }
    }
}
