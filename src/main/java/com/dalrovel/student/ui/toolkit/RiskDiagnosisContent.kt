/*
 * Renders an editable list of admission choices, sends it for a risk diagnosis and shows the
 * response. The class keeps no state of its own: rows, mode, color vision, busy flag and results
 * all belong to the caller, and this code reads and writes them directly. The diagnose button
 * calls sendDiag, which turns the current form into a JSON body and passes it to runRequest under
 * the key "diag" with the path "gaokao/diagnose". The result section appears only once out holds a
 * "diag" entry, and the button stays disabled whenever busy is true.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

/**
 * Implements a composable function type, so the caller can invoke an instance like any composable
 * lambda, and each recomposition re-reads the shared state passed to the constructor.
 */
internal class RiskDiagnosisContent(
    private val diagRows: SnapshotStateList<DiagRow>,
    private val out: SnapshotStateMap<String, JSONObject>,
    private val context: Context,
    private val diagMode: MutableState<String>,
    private val colorVision: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val busy: MutableState<Boolean>,
    private val subjects: SnapshotStateList<String>,
) : @Composable () -> Unit {

    /**
     * The opt-in is needed for FlowRow, which lays out the level badge and the count labels below.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke() {
        SecTitle(stringFor(context, "志愿风险诊断"))
        Muted(stringFor(context, "排序模式"))
        // 排序模式：院校/专业/就业优先
        ChipChoice(
            listOf(
                "school" to stringFor(context, "院校优先"),
                "major" to stringFor(context, "专业优先"),
                "employment" to stringFor(context, "就业优先"),
            ),
            diagMode.value,
        ) { diagMode.value = it }
        // 色觉：normal/weak/blind
        Muted(stringFor(context, "色觉"))
        // The chosen key ("normal", "weak" or "blind") is stored in colorVision, and sendDiag
        // later sends that key unchanged.
        ChipChoice(
            listOf(
                "normal" to stringFor(context, "正常"),
                "weak" to stringFor(context, "色弱"),
                "blind" to stringFor(context, "色盲"),
            ),
            colorVision.value,
        ) { colorVision.value = it }
        // 志愿条目（动态增删）.
        diagRows.forEachIndexed { diagIndex, r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The heading is one-based for display, while diagIndex stays zero-based for
                // removal. For example, the third row shows "#3" and removes index 2.
                Muted("#${diagIndex + 1}")
                Spacer(Modifier.weight(1f))
                // Removal uses the index captured in this composition. Later rows shift up one
                // place and are renumbered on the next recomposition.
                TextButton(onClick = { diagRows.removeAt(diagIndex) }) {
                    RemoveRowLabel(context)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each edit is written straight into the row object, so sendDiag reads the latest
                // values without a separate save step.
                TextInputField(
                    stringFor(context, label = "院校"),
                    r.school,
                    Modifier.weight(1f),
                ) { r.school = it }
                TextInputField(
                    stringFor(context, label = "专业"),
                    r.major,
                    Modifier.weight(1f),
                ) { r.major = it }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Probability and tier are held as text here and become numbers only at send time,
                // through numOrNull.
                NumField(
                    stringFor(context, label = "录取概率%"), r.prob,
                    Modifier.weight(1f),
                ) { r.prob = it }
                NumField(
                    stringFor(context, label = "院校层次1-5"), r.tier,
                    Modifier.weight(1f),
                ) { r.tier = it }
            }
            TextInputField(
                stringFor(context, label = "选科要求"), r.requirement,
                Modifier.fillMaxWidth(),
            ) { r.requirement = it }
            SwitchRow(
                stringFor(context, label = "服从调剂"), r.obey, { r.obey = it },
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Appends a DiagRow with its default field values to the end of the list.
            OutlinedButton(
                onClick = { diagRows.add(DiagRow()) },
                modifier = Modifier.weight(1f),
            ) { AddRowLabel(context) }
            // The click sends a snapshot of the current rows, subjects and choices. It cannot fire
            // while busy.value is true.
            Button(
                onClick = { sendDiag(diagRows, subjects, diagMode, colorVision, scope, busy, out, api, context) },
                enabled = !busy.value,
                modifier = Modifier.weight(1f),
            ) { DiagnoseLabel(context) }
        }
        // If the response has no "counts" or "target" object, an empty JSONObject is used instead,
        // so the loop below just draws no count labels.
        out["diag"]?.let { d ->
            val level = d.str("riskLevel")
            val counts = d.optJSONObject("counts") ?: JSONObject()
            val advice = d.optJSONObject("target") ?: JSONObject()
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                LevelBadge(
                    stringFor(context, "风险") + " " + stringFor(context, level),
                    levelColor(level),
                )
                // The advice suffix is added only when "target" has the same key as the count. For
                // example, counts {"a":2} with target {"a":1} gives the label for "a", then "2 /
                // ", the advice label, then "1".
                for (key in counts.keys()) {
                    val tk = stringFor(context, key)
                    val target = if (advice.has(key)) " / ${stringFor(context, "建议")} ${advice.opt(key)}" else ""
                    Muted("$tk ${counts.opt(key)}$target")
                }
            }

            // 整体风险提示
            objects(d.optJSONArray("risks")).forEach { r ->
                val tgt = r.str("target")
                // Risks with a blank target show only their text, with no label or colon in front.
                val prefix = if (tgt.isNotBlank()) "$tgt：" else ""
                Body("· $prefix${r.str("text")}", RISK_RED)
            }

            // 逐条志愿结果：层次、院校·专业、概率及提示
            objects(d.optJSONArray("rows")).forEach { r ->
                val tier = r.str("tier")
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Muted("#${r.str("seq")}  ")
                        // The fixed 40dp width keeps the school and major text aligned across
                        // rows, whatever the length of the tier label.
                        Text(
                            stringFor(context, tier),
                            color = tierColor(tier),
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.width(40.dp),
                        )
                        Body("${r.str("school")} · ${r.str("major")}", ZybColors.textPrimary)
                        // The spacer takes up the free width, which pushes the probability to the
                        // right edge of the row.
                        Spacer(Modifier.weight(1f))
                        Muted("${r.str("prob")}%")
                    }
                    // Each flag gets its own line in RISK_RED, indented under its row.
                    strings(r.optJSONArray("flags")).forEach { f -> Body("  ! $f", RISK_RED) }
                }
            }
            Muted(d.str("majorRiskNote"))
        }
    }
}

/**
 * Builds the request at click time from the current state. The subjects list is copied into a
 * JSONArray, and text fields are trimmed. tier is sent as "schoolTier" and obey as "obeyAdjust".
 */
private fun sendDiag(
    rows: SnapshotStateList<DiagRow>,
    subjects: SnapshotStateList<String>,
    mode: MutableState<String>,
    colorVision: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    out: SnapshotStateMap<String, JSONObject>,
    api: ApiClient,
    context: Context,
) = runRequest(
    scope, busy, out, api, context, "diag", "gaokao/diagnose",
    JSONObject()
        .put("mode", mode.value)
        .put("colorVision", colorVision.value)
        .put("subjects", JSONArray(subjects.toList()))
        .put(
            "items",
            JSONArray().apply {
                // Items keep the on-screen row order, one JSON object per row, including rows
                // whose fields are still empty.
                rows.forEach { r ->
                    put(
                        JSONObject()
                            .put("school", r.school.trim())
                            .put("major", r.major.trim())
                            .put("prob", numOrNull(r.prob))
                            .put("requirement", r.requirement.trim())
                            .put("schoolTier", numOrNull(r.tier))
                            .put("obeyAdjust", r.obey),
                    )
                }
            },
        ),
)
