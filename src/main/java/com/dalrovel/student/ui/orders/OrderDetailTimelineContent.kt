/*
 * Draws an order's progress steps from a JSONArray, one row per entry in array order. Each row
 * holds a dot, a localized label and a formatted time. A step with a non-blank "time" is drawn as
 * done. Otherwise the row gets a faded dot and muted label text.
 */
package com.dalrovel.student.ui.orders

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens

import org.json.JSONArray

@Composable
fun ColumnScope.OrderDetailTimelineContent(ctx: Context, timeline: JSONArray) {
    Text(L10n.tz(ctx, "订单进度"), color = GlassTokens.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    for (i in 0 until timeline.length()) {
        // optJSONObject yields null for entries that are not objects, so those entries are skipped
        // and leave no empty row.
        val st = timeline.optJSONObject(i) ?: continue
        // A step counts as reached once it carries a timestamp
        val done = str(st, "time").isNotBlank()
        Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // This is a 10dp circle. A pending step, such as one whose "time" is "", uses the
            // closed color at half alpha.
            Box(
                Modifier.size(10.dp).background(
                    if (done) GlassTokens.primary else GlassTokens.closed.copy(alpha = 0.5f), CircleShape
                )
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1f lets the label take the free width, which keeps every time column aligned
            // at the row's end.
            Text(L10n.tz(ctx, str(st, "label")), color = if (done) GlassTokens.text else GlassTokens.text3,
                fontSize = 13.sp, modifier = Modifier.weight(1f))
            // The time text is drawn for pending steps too, and shortTime receives null when
            // "time" is missing.
            Text(shortTime(st.opt("time")), color = GlassTokens.text3, fontSize = 12.sp)
        }
    }
}
