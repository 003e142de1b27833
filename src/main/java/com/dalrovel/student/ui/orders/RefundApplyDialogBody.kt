/*
 * Shows the scrollable body of a refund request dialog for one order: a header with the order's
 * title, amount and id, a radio list of refund reasons, two optional text fields and a closing
 * notice. All user input is written into MutableState holders passed to the constructor, so the
 * values live with whoever created those holders rather than in this class.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens
import org.json.JSONObject
import kotlin.Pair

/**
 * Each entry in reasons is a key and label pair, and the chosen key is what gets stored in
 * reasonType.
 */
internal class RefundApplyDialogBody(
    private val ctx: Context,
    private val order: JSONObject,
    private val reasons: MutableState<List<Pair<String, String>>>,
    private val reasonType: MutableState<String>,
    private val reason: MutableState<String>,
    private val contact: MutableState<String>
) {
    @Composable
    fun Content() {
                    // The scroll position is remembered, so it survives recomposition.
                    val scroll = rememberScrollState()
                    Column(Modifier.verticalScroll(scroll)) {
                        // A blank title falls back to a fixed label, and a missing or non-numeric
                        // amount shows as 0.0 because of optDouble's default.
                        Text(L10n.tz(ctx, str(order, "title").ifBlank { "在线支付" }) + " · " + money(order.optDouble("amount", 0.0)), color = GlassTokens.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(L10n.tz(ctx, "订单号") + " " + str(order, "orderId"), color = GlassTokens.text3, fontSize = 11.sp)
                        Spacer(Modifier.height(10.dp))
                        Text(L10n.tz(ctx, "退款原因"), color = GlassTokens.text2, fontSize = 13.sp)
                        // An empty reasons list shows no rows. A row counts as selected when
                        // reasonType equals its key, so duplicate keys would mark several rows at
                        // once.
                        reasons.value.forEach { (key, label) ->
                            Row(Modifier.fillMaxWidth().clickable { reasonType.value = key }, verticalAlignment = Alignment.CenterVertically) {
                                // Tapping the radio button and tapping anywhere on the row both
                                // store the same key.
                                RadioButton(selected = reasonType.value == key, onClick = { reasonType.value = key })
                                Text(L10n.tz(ctx, label), color = GlassTokens.text, fontSize = 14.sp)
                            }
                        }
                        // An edit that would exceed 500 characters is dropped entirely, not cut
                        // short. For example, pasting text that makes 501 characters keeps the
                        // previous value. The placeholder prompts for a reason while reasonType is
                        // blank.
                        OutlinedTextField(
                            reason.value,
                            { if (it.length <= 500) reason.value = it },
                            Modifier.fillMaxWidth().padding(top = 6.dp),
                            label = { Text(L10n.tz(ctx, "补充说明（选填）")) },
                            placeholder = { Text(L10n.tz(ctx, if (reasonType.value.isBlank()) "请先选择退款原因" else "补充说明")) },
                            maxLines = 4,
                            minLines = 2
                        )
                        // An edit that would exceed 64 characters is dropped whole, just as in the
                        // field above.
                        OutlinedTextField(
                            contact.value,
                            { if (it.length <= 64) contact.value = it },
                            Modifier.fillMaxWidth().padding(top = 6.dp),
                            label = { Text(L10n.tz(ctx, "联系方式（选填）")) },
                            placeholder = { Text(L10n.tz(ctx, "便于客服有疑问时联系")) },
                            singleLine = true
                        )
                        Text(
                            L10n.tz(ctx, "提交后客服会在 3 个工作日内审核，审核通过后原路退回；退款后会员权益将同时收回。已开具发票的订单需先作废发票。"),
                            modifier = Modifier.padding(top = 8.dp),
                            color = GlassTokens.text3,
                            fontSize = 11.sp
                        )
                    }
                }
}
