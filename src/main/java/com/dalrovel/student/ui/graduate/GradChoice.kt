/*
 * Wraps one school result as a tier plus its raw JSON; each getter re-reads the JSON on every
 * access, and derives a chart number and tier colour.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.ui.graphics.Color
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

data class GradChoice(val tier: String, val json: JSONObject) {
    val school: String get() = str(json, "universityName")
    val probability: String get() = str(json, "admissionProbability")

    /**
     * Takes the first number found and caps it: "85.5%" gives 85.5, "120" gives 100, and text with
     * no digits gives null.
     */
    val probValue: Float? get() =
        Regex("""\d+(\.\d+)?""").find(probability)?.value?.toFloatOrNull()?.coerceAtMost(100f)

    val color: Color
        get() = when (tier) {
            "冲刺" -> ReachColor
            "保底" -> SafeColor
            else -> ZybColors.primary
        }
}
