/*
 * Renders an exam policy held in a JSONObject as small localized text lines, and wraps L10n.t for
 * callers that translate a key with arguments.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.stringList
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/**
 * The spread operator passes each argument separately instead of as one array.
 */
internal fun zhongkaoFlowScreenTr(context: Context, s: String, vararg os: Any?): String = L10n.t(context, s, *os)

/** Lists a policy's full score and exam time, admission methods and subjects; blank entries are skipped. */
@Composable
private fun PolicyLines(obj: JSONObject) {
    val context = LocalContext.current
    val totalScore = obj.optInt("totalScore", 0)
    val examTime = obj.str("examTime")
    // A missing or non-numeric score reads as 0 and hides this line; examTime is still shown even
    // when blank.
    if (totalScore > 0) {
        Text(L10n.tz(context, "满分 {0} 分 · {1}", totalScore, examTime), fontSize = 12.sp)
    }
    val admissionMethods = obj.str("admissionMethods")
    if (admissionMethods.isNotBlank()) {
        Text(L10n.tz(context, "录取：{0}", admissionMethods), fontSize = 12.sp)
    }
    // An empty subject list joins to an empty string, which hides the line.
    val subjects = obj.stringList("subjects").joinToString("、")
    if (subjects.isNotBlank()) {
        Text(L10n.tz(context, "科目：{0}", subjects), fontSize = 12.sp)
    }
}
