/*
 * Draws the header of an order detail view inside a Column. It shows a row with the order title
 * and a status chip, then the amount in large type, then an expiry line for pending orders. All
 * values are read from the held order JSON through str, money and shortTime, and every visible
 * text except the amount goes through L10n.tz.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

private class OrderDetailSummary(
    private val order: JSONObject,
    private val status: String,
    private val ctx: Context,
) {
    /**
     * As a ColumnScope extension it can only run inside a Column, which stacks the row, spacer and
     * texts vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to productId when title is blank. weight(1f) gives the title the width
            // left over, so the status chip stays at the end of the row.
            Text(
                L10n.tz(ctx, str(order, "title").ifBlank { str(order, "productId") }),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                L10n.tz(ctx, orderStatusLabel(status)),
                modifier = Modifier.background(Color.White.copy(alpha = 0.2f), CircleShape).padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(12.dp))
        // A missing or non-numeric amount is shown as money(0.0).
        Text(money(order.optDouble("amount", 0.0)), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black)
        // Shown only when status is exactly "pending" and expireTime is non-blank. shortTime
        // receives the raw value from opt, not its string form.
        if (status == "pending" && str(order, "expireTime").isNotBlank()) {
            Text(
                L10n.tz(ctx, "{0} 后订单自动关闭", shortTime(order.opt("expireTime"))),
                modifier = Modifier.padding(top = 6.dp),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
            )
        }
    }
}
