/*
 * Renders an order's details section inside a caller's Column from one JSONObject. It shows a bold
 * heading and then label/value rows built with GlassInfoRow, with every label passed through
 * L10n.tz. The order id row and the transaction id row copy their value when tapped. The
 * transaction id, paid time and invoice rows appear only when their source value is non-blank. The
 * invoice row's chip text and chip color both come from the separate inv string.
 */
package com.dalrovel.student.ui.orders

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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

@Composable
fun ColumnScope.OrderDetailInfoContent(ctx: Context, o: JSONObject, inv: String) {
    Text(L10n.tz(ctx, "订单信息"), color = GlassTokens.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(4.dp))
    // Localized once and passed to both copy handlers, so the two rows show the same message.
    val copiedMsg = L10n.tz(ctx, "已复制")
    GlassInfoRow(L10n.tz(ctx, "订单号"), str(o, "orderId")) { copyText(ctx, str(o, "orderId"), copiedMsg) }
    if (str(o, "transactionId").isNotBlank()) {
        GlassInfoRow(L10n.tz(ctx, "交易号"), str(o, "transactionId")) { copyText(ctx, str(o, "transactionId"), copiedMsg) }
    }
    // When "paymentMethod" is blank, the "channel" field is used instead; the chosen value goes
    // through channelLabel and is then localized.
    GlassInfoRow(L10n.tz(ctx, "支付方式"),
        L10n.tz(ctx, channelLabel(str(o, "paymentMethod").ifBlank { str(o, "channel") })))
    // opt hands shortTime the raw JSON value, which is null when the key is absent.
    GlassInfoRow(L10n.tz(ctx, "下单时间"), shortTime(o.opt("created_at")))
    if (str(o, "paid_at").isNotBlank()) {
        GlassInfoRow(L10n.tz(ctx, "支付时间"), shortTime(o.opt("paid_at")))
    }
    // A blank label from orderInvoiceLabel hides the whole invoice row, not just the chip.
    val invLbl = orderInvoiceLabel(inv)
    if (invLbl.isNotBlank()) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(L10n.tz(ctx, "发票"), color = GlassTokens.text3, fontSize = 13.sp)
            // The weighted spacer pushes the chip to the row's end.
            Spacer(Modifier.weight(1f))
            GlassChip(L10n.tz(ctx, invLbl), invoiceStatusColor(inv))
        }
    }
}
