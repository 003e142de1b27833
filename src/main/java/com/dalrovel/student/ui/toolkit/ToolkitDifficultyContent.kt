/*
 * Collects admission figures for a postgraduate programme, posts them to the "kaoyan/difficulty"
 * endpoint and draws the reply as a star rating, an applicants-to-admitted ratio and per-factor
 * bars. The caller owns the input values as MutableState holders, so they outlive this object and
 * each edit recomposes the form. The button passes the request to runRequest under the key "kd".
 * The result section then draws whatever JSONObject the shared out map holds under that same key.
 * The shared busy flag disables the button while it is true.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Toolkit section that rates how hard a postgraduate programme is to get into.
internal class ToolkitDifficultyContent(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val context: Context,
    private val out: SnapshotStateMap<String, JSONObject>,
    private val kdApplicants: MutableState<String>,
    private val kdAdmitted: MutableState<String>,
    private val kdLast: MutableState<String>,
    private val kdNational: MutableState<String>,
    private val kdTier: MutableState<String>,
    private val kdSelf: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
                                fun tr(zh: String) = tz(context, zh)

                                SecTitle(tr("院校专业难度星级"))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                    NumField(tr("报考人数"), kdApplicants.value, Modifier.weight(1f)) { kdApplicants.value = it }
                                    NumField(tr("录取人数"), kdAdmitted.value, Modifier.weight(1f)) { kdAdmitted.value = it }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                    NumField(tr("去年复试线"), kdLast.value, Modifier.weight(1f)) { kdLast.value = it }
                                    NumField(tr("国家线"), kdNational.value, Modifier.weight(1f)) { kdNational.value = it }
                                }
                                // Each pair is a key and its label: kdTier keeps the key, such as
                                // "double", and that key, not the translated label, goes into the
                                // request's tier field.
                                ChipChoice(listOf("985" to "985", "211" to "211", "double" to tr("双一流"), "other" to tr("其他")), kdTier.value) { kdTier.value = it }
                                SwitchRow(tr("专业课自命题"), kdSelf.value) { kdSelf.value = it }
                                // A field that numOrNull turns into null drops out of the payload,
                                // because org.json's put with a null value removes the key instead
                                // of storing JSON null.
                                Button(onClick = {
                                    val p = JSONObject()
                                        .put("applicants", numOrNull(kdApplicants.value))
                                        .put("admitted", numOrNull(kdAdmitted.value))
                                        .put("lastLine", numOrNull(kdLast.value))
                                        .put("nationalLine", numOrNull(kdNational.value))
                                        .put("tier", kdTier.value)
                                        .put("selfExam", kdSelf.value)
                                    runRequest(scope, busy, out, api, context, "kd", "kaoyan/difficulty", p)
                                }, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) { Text(tr("评估难度")) }
                                // The rating is clamped so both repeat counts stay within 0..5: a
                                // reply of 7 draws five filled stars, and -1 draws five hollow
                                // ones instead of making repeat throw.
                                out["kd"]?.let { r ->
                                    // Filled stars for the rating, hollow ones up to five
                                    val stars = r.optInt("stars", 0).coerceIn(0, 5)
                                    Text("★".repeat(stars) + "☆".repeat(5 - stars), color = ZybColors.amber, fontSize = 22.sp)
                                    Body(tr("报录比") + " " + r.str("ratio") + " : 1")
                                    val parts = r.optJSONObject("parts") ?: JSONObject()
                                    // A missing parts object falls back to an empty one, so no
                                    // bars are drawn. Each key is itself passed through tr for its
                                    // label, and a value that is not numeric shows as 0.0.
                                    parts.keys().forEach { k -> HBar(tr(k), parts.optDouble(k, 0.0)) }
                                    Muted(r.str("note"))
                                }

    }
}
