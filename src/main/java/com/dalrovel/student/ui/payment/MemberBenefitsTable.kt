/*
 * Renders a benefits grid: a header row, then one row per benefit, with a free-user column before
 * one column per paid tier. Each cell comes from benefitCell reading one key from that column's
 * benefits JSON. freeBenefits is read through .value, so the table recomposes when it changes.
 */
package com.dalrovel.student.ui.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

@Composable internal fun MemberBenefitsTable(ctx: android.content.Context, tierCols: List<PayProduct>, freeBenefits: MutableState<JSONObject>) {
    Text(L10n.tz(ctx, "会员权益对比"), color = Ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    // Columns run free first, then tierCols in the order given, so two tiers give three value
    // columns.
    val cols = (listOf(L10n.tz(ctx, "免费用户") to freeBenefits.value) +
        tierCols.map { localizedName(it, ctx) to it.benefits })
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The label column has weight 1.6 against 1 per value column, so with three value columns
        // it gets 1.6/4.6 of the width.
        Text(L10n.tz(ctx, "权益"), Modifier.weight(1.6f), color = Muted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        cols.forEach { (n, _) ->
            Text(n, Modifier.weight(1f), color = Ink, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
    // Each pair is a display label and the benefits JSON key that benefitCell reads, so adding a
    // row means adding a pair here.
    listOf(
        "每份报告 AI 重写" to "regenPerReport",
        "每月考研报告" to "graduatePerMonth",
        "AI 每日提问" to "aiDaily",
        "导出免扣次" to "export",
        "轻咨询折扣" to "consultDiscount"
    ).forEach { (label, key) ->
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(L10n.tz(ctx, label), Modifier.weight(1.6f), color = Ink, fontSize = 11.sp)
            cols.forEach { (_, b) ->
                Text(benefitCell(ctx, b, key), Modifier.weight(1f), color = Ink, fontSize = 11.sp)
            }
        }
    }
}
