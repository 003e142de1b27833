/*
 * Draws the score-entry form for one exam batch and the list of exams already entered, as a
 * composable function object whose state is all passed in by the caller. Typed text goes straight
 * into the shared `examKey` state and into the fields of each `ScoreRow`. Saving hands those same
 * rows and states to `saveScores`. Tapping an entered exam launches `openExam` in the given scope.
 * Tapping delete only writes the exam key into `confirmDelete`, so the confirmation and the
 * deletion happen wherever that state is observed.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every field is owned by the caller and shared with it, so edits made here are visible outside
 * without any callback, and this object keeps no state of its own.
 */
internal class StudyScreenContent(
    private val rows: SnapshotStateList<ScoreRow>,
    private val context: Context,
    private val examKey: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val diag: MutableState<JSONObject?>,
    private val exams: MutableState<List<JSONObject>>,
    private val tab: MutableState<String>,
    private val confirmDelete: MutableState<String?>,
) : @Composable () -> Unit {
    /**
     * The content is emitted as loose siblings with no wrapping `Column`, so the caller's layout
     * decides how the title, fields and rows are stacked.
     */
    @Composable
    override fun invoke() {
                Text(
                    localString(context, "录入成绩"),
                    color = ZybColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Input longer than 60 characters is cut, not rejected, so pasting a 70-character
                // name keeps its first 60.
                OutlinedTextField(
                    examKey.value,
                    { examKey.value = it.take(60) },
                    label = { Text(localString(context, "考试批次（如 期中考试）")) },
                    placeholder = {
                        Text(
                            localString(
                                context,
                                "输入或选择（例如 期中考试）",
                            ),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // The header weights of 2:1:1:1 must match the weights of the input rows below, or
                // the labels drift out of line with their columns.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text(
                        localString(context, "科目"),
                        color = ZybColors.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(2f),
                    )
                    Text(
                        localString(context, "得分"),
                        color = ZybColors.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        localString(context, "满分"),
                        color = ZybColors.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        localString(context, "目标"),
                        color = ZybColors.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                    )
                }
                // One row of fields is drawn per `ScoreRow`, and reading the snapshot list here
                // makes an added row redraw the form.
                rows.forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // The subject is capped at 20 characters on every edit.
                        OutlinedTextField(
                            row.subject,
                            { row.subject = it.take(20) },
                            label = null,
                            modifier = Modifier.weight(2f),
                            singleLine = true,
                            textStyle = androidx.compose.ui.text.TextStyle(
                                fontSize = 13.sp,
                            ),
                        )
                        // The decimal keyboard only shapes what is offered for typing and nothing
                        // here parses the text. The 6-character cap still allows a value like
                        // "100.25".
                        OutlinedTextField(
                            row.score,
                            { row.score = it.take(6) },
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                            ),
                            singleLine = true,
                            textStyle = androidx.compose.ui.text.TextStyle(
                                fontSize = 13.sp,
                            ),
                        )
                        // This field uses the same cap and keyboard as the score field.
                        OutlinedTextField(
                            row.full,
                            { row.full = it.take(6) },
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                            ),
                            singleLine = true,
                            textStyle = androidx.compose.ui.text.TextStyle(
                                fontSize = 13.sp,
                            ),
                        )
                        // This field uses the same cap and keyboard again, and its one-character
                        // placeholder fits the narrow column.
                        OutlinedTextField(
                            row.target,
                            { row.target = it.take(6) },
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                            ),
                            singleLine = true,
                            textStyle = androidx.compose.ui.text.TextStyle(
                                fontSize = 13.sp,
                            ),
                            placeholder = {
                                Text(localString(context, "目"))
                            },
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each tap appends a fresh row built as `ScoreRow("", "100")`, so a second
                    // argument of "100" is prefilled in every new row.
                    TextButton(
                        onClick = {
                            rows.add(ScoreRow("", "100"))
                        },
                    ) { Text(localString(context, "+ 添加一行")) }
                    // The live list and states are passed by reference, so `saveScores` sees
                    // exactly what is on screen at the moment of the tap.
                    Button(
                        onClick = {
                            saveScores(rows, scope, examKey, context, api, diag, exams, tab)
                        },
                    ) { Text(localString(context, "保存成绩")) }
                }
                // The whole "entered exams" section is skipped when the list is empty, title
                // included.
                if (exams.value.isNotEmpty()) {
                    Text(
                        localString(context, "已录入的考试"),
                        modifier = Modifier.padding(top = 8.dp),
                        color = ZybColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    exams.value.forEach { e ->
                        val k = str(e, "examKey")
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The label joins the key and the subject count with a middle dot.
                            // `optInt` gives 0 when "subjects" is missing or not a number, so an
                            // exam with no count shows as "key · 0" followed by the unit label.
                            Text(
                                "$k · ${e.optInt("subjects", 0)}${localString(context,
                                    "科")
                                }",
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { scope.launch { openExam(api, k, diag, tab) } },
                                color = Color(0xFF334155),
                                fontSize = 13.sp,
                            )
                            // This only records which key awaits confirmation and removes nothing
                            // itself. Tapping another exam's delete replaces the pending key.
                            Text(
                                localString(context, "删除"),
                                color = ZybColors.danger,
                                fontSize = 12.sp,
                                modifier = Modifier.clickable { confirmDelete.value = k },
                            )
                        }
                    }
                }
    }
}
