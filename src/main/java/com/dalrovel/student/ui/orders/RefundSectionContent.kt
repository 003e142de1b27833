/*
 * Reads fields from the refund JSON plus a separately passed status string. The status picks the
 * chip colour and decides whether a rejection reason or a review hint is shown.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassChip
import com.dalrovel.student.ui.theme.GlassInfoRow
import com.dalrovel.student.ui.theme.GlassTokens
import org.json.JSONObject

/** 订单详情中退款申请面板的内容：标题与状态、原因、提交时间，以及驳回原因或审核提示。 */
@Composable
internal fun ColumnScope.RefundSectionContent(
    ctx: Context,
    rr: JSONObject,
    rrStatus: String,
) {
    // Spacing in dp, shared by the spacer under the header and the top padding of the pending
    // hint.
    val gap = 4f
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title the leftover width, so the chip stays at the row's end.
        Text(L10n.tz(ctx, "退款申请"), modifier = Modifier.weight(1f), color = GlassTokens.text, fontSize = 14.sp,
            fontWeight = FontWeight.Bold)
        GlassChip(L10n.tz(ctx, str(rr, "statusLabel")), refundStatusColor(rrStatus))
    }
    Spacer(Modifier.height(gap.dp))
    GlassInfoRow(L10n.tz(ctx, "退款原因"), L10n.tz(ctx, str(rr, "reasonLabel")))
    GlassInfoRow(L10n.tz(ctx, "提交时间"), shortTime(rr.opt("createTime")))
    // A rejected request shows its reason only when that reason is non-blank. Any other status, or
    // a blank rejection reason, adds nothing below the time row.
    if (rrStatus == "rejected" && str(rr, "rejectReason").isNotBlank()) {
        GlassInfoRow(L10n.tz(ctx, "驳回原因"), str(rr, "rejectReason"), valueColor = GlassTokens.rejected)
    } else if (rrStatus == "pending") {
        Text(L10n.tz(ctx, "客服会在 3 个工作日内审核，结果会在这里显示"),
            fontSize = 12.sp, color = GlassTokens.text3, modifier = Modifier.padding(top = gap.dp))
    }
}
