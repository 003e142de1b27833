/*
 * Turns a JSON result into Compose content. Each object that objects gives from the options array
 * becomes a badge-and-province row, followed by its rule and an optional proof. Warnings, a
 * materials list and a calendar timeline are then drawn from their own arrays. The composable
 * reads r on every composition and keeps no state of its own.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

internal class ToolkitOptionsContent(
    private val r: JSONObject,
    private val context: Context,
) {
    @Composable
    fun Content() {
        objects(r.optJSONArray("options")).forEach {
            // A missing ok field counts as false, which picks the yellow badge and the second
            // label.
            val ok = it.optBoolean("ok", false)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                LevelBadge(if (ok) toolkitText(context, "可选") else toolkitText(context, "材料待补"), if (ok) RISK_GREEN else RISK_YELLOW)
                Text(str(it, "province"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
            }
            Body(str(it, "rule"))
            // The muted proof line is left out when the proof text is blank.
            if (str(it, "proof").isNotBlank()) Muted(str(it, "proof"))
        }
        Bullets(strings(r.optJSONArray("warnings")), RISK_RED)
        SecTitle(toolkitText(context, "材料清单"))
        Bullets(strings(r.optJSONArray("materials")))
        SecTitle(toolkitText(context, "考研日历"))
        Timeline(objects(r.optJSONArray("calendar")))
    }
}
