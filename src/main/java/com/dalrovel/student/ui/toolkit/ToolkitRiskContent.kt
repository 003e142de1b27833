/*
 * Renders a risk result JSON object as Compose content. A wrapping row shows a level badge and one
 * item per key in the optional "counts" object. Below it come the advice bullets, then one line
 * per entry in "rows" with tier, name, type and a gap value. The class is itself a composable
 * lambda, so a caller can pass it wherever content is expected. It keeps the JSON and context and
 * reads them again on each composition.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors

import org.json.JSONObject

internal class ToolkitRiskContent(
    private val r: JSONObject,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    val level = r.str("riskLevel")
    androidx.compose.foundation.layout.FlowRow(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.Center,
        maxItemsInEachRow = Int.MAX_VALUE,
    ) {
        LevelBadge(tz(context, "风险") + " " + tz(context, level), levelColor(level))
        // When "counts" is missing nothing is added, and each key is shown with its raw value in
        // the object's iteration order.
        r.optJSONObject("counts")?.let { c ->
            c.keys().forEach { k -> Muted(tz(context, k) + " " + c.opt(k)) }
        }
    }
    Bullets(strings(r.optJSONArray("advice")), RISK_RED)
    objects(r.optJSONArray("rows")).forEach { row ->
        val tier = row.str("tier")
        // A missing or non-numeric gap reads as 0.0; the number is used only to choose the sign
        // prefix.
        val gap = row.optDouble("gap", 0.0)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(tz(context, tier), Modifier.width(44.dp), color = tierColor(tier), fontWeight = FontWeight.Bold)
            Body(row.str("name") + " · " + row.str("type"), ZybColors.textPrimary)
            // The weighted spacer pushes the last-line text to the right edge of the row.
            Spacer(Modifier.weight(1f))
            // Only positive gaps get "+", so "3" shows as "（+3）"; negative strings keep their own
            // "-", and zero gets no sign.
            Muted(row.str("lastLine") + "（" + (if (gap > 0) "+" else "") + row.str("gap") + "）")
        }
    }
    }
}
