/*
 * Shows the refund-request dialog for an order, plus helpers that read an order's refund record
 * and map its status to chip visibility and color. RefundApplyDialog keeps the reason list, chosen
 * reason, description, contact and a submitting flag in remembered state. On first composition it
 * swaps the built-in reasons for server ones if the fetch yields usable rows. Submitting validates
 * locally, then calls the API in a coroutine and hands the outcome to onDone, onNeedLogin or a
 * toast. While a request is in flight, the dialog cannot be dismissed and both buttons are
 * disabled.
 */
package com.dalrovel.student.ui.orders

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * With org.json's optJSONObject, this returns null when the key is missing or its value is not an
 * object, so callers such as refundChipVisible must handle null.
 */
fun JSONObject.refundRequest(): JSONObject? = optJSONObject("refundRequest")

/** 仅待处理、处理中、已驳回的退款申请显示状态标签 */
fun refundChipVisible(r: JSONObject?): Boolean =
    r != null && setOf("pending", "processing", "rejected").contains(str(r, "status"))

/** 退款状态颜色 */
fun refundStatusColor(s: String): Color = when (s) {
    "rejected" -> GlassTokens.rejected
    "approved" -> GlassTokens.refunded
    "pending", "processing" -> GlassTokens.pending
    else -> GlassTokens.closed
}

/** 内置兜底原因（拉取失败时用，保持 5 个标准原因可提交）。*/
private val FALLBACK_REASONS = listOf(
    "duplicate" to "重复支付",
    "not_received" to "支付成功但权益未到账",
    "mistake" to "误购 / 买错套餐",
    "service" to "服务与描述不符",
    "other" to "其他原因"
)

/**
 * Anchored at both ends, so the whole trimmed contact must be 5 to 64 characters of digits, ASCII
 * letters, @ . _ + - or space. For example, "138 0000 0000" (13 chars) passes, while "abc" is too
 * short.
 */
private val CONTACT_RE = "^[0-9A-Za-z@._+\\- ]{5,64}$".toRegex()

/**
 * 申请退款弹窗。
 */
@Composable
fun RefundApplyDialog(
    api: ApiClient, order: JSONObject, onDismiss: () -> Unit, onDone: () -> Unit, onNeedLogin: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the fallback list so the radio buttons are usable before the fetch finishes, and
    // stay usable if it fails.
    val reasons = remember { mutableStateOf(FALLBACK_REASONS) }
    // Empty means no reason picked yet, which submit rejects.
    val reasonType = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    // Drives the disabled buttons, the button label and the blocked dismissal while a request is
    // running.
    val submitting = remember { mutableStateOf(false) }

    // 拉取退款原因（失败用内置兜底）
    LaunchedEffect(Unit) {
        // Any exception becomes null. Rows whose value is blank are dropped, and each remaining
        // label is kept as given.
        val rows = runCatching { api.refundReasons() }.getOrNull()
            ?.mapNotNull { r -> str(r, "value").takeIf { it.isNotBlank() }?.let { it to str(r, "label") } }
        // A null or empty result leaves the fallback reasons in place.
        if (!rows.isNullOrEmpty()) reasons.value = rows
    }

    fun toast(s: String) =
        Toast.makeText(context, L10n.tz(context, s), Toast.LENGTH_SHORT).show()

    fun submit() {
        val d = desc.value.trim()
        val c = contact.value.trim()
        // Checks run in order and only the first failure is shown. For example, reason "other"
        // with description "abc" (3 chars after trim) stops at the second branch. An empty contact
        // skips the regex, so the contact field is optional here.
        when {
            reasonType.value.isBlank() -> toast("请选择退款原因")
            reasonType.value == "other" && d.length < 5 -> toast("请简单描述退款原因（至少 5 个字）")
            c.isNotEmpty() && !CONTACT_RE.matches(c) -> toast("联系方式格式不正确，请填写手机号或邮箱")
            else -> {
                // Set before launching so the confirm button disables on the next recomposition,
                // not after the network call.
                submitting.value = true
                scope.launch {
                    try {
                        // The description and contact are sent already trimmed.
                        api.submitRefundRequest(str(order, "orderId"), reasonType.value, d, c)
                        toast("退款申请已提交，客服会在 3 个工作日内审核")
                        onDone()
                    } catch (e: UnauthorizedException) {
                        onNeedLogin()
                    } catch (e: Exception) {
                        // The exception message is shown as is, and the localized text is used
                        // only when that message is null.
                        Toast.makeText(context, e.message ?: L10n.tz(context, "提交失败"), Toast.LENGTH_SHORT).show()
                    } finally { submitting.value = false }
                }
            }
        }
    }

    // Taps outside the dialog or back presses are ignored while a submission is running.
    AlertDialog(
        onDismissRequest = { if (!submitting.value) onDismiss() },
        title = { Text(L10n.tz(context, "申请退款"), fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 560.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OrderRow("商品", str(order, "title"))
                OrderRow("订单号", str(order, "orderId"))
                // 退款说明（提交即视为已阅读）
                Text(
                    L10n.tz(context, "退款说明：仅未到账/未使用时可申请，确保平台已收款。已使用的 AI 对话次数、阅卷积分将从应退金额中扣除；" +
                        "“我不满意”无故退款仅对未使用会员支持；支付渠道手续费我方垫付时将从退款额中扣除。卡券正常到账时退款会一并撤回。" +
                        "提交即视为已阅读。"),
                    color = GlassTokens.pending, fontSize = 11.sp
                )
                Text(L10n.tz(context, "退款原因（必选）"), fontWeight = FontWeight.SemiBold)
                // Each (value, label) pair becomes one radio row. Selection compares against
                // value, so labels can repeat without ambiguity.
                reasons.value.forEach { (value, label) ->
                    Row(
                        modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = reasonType.value == value, onClick = { reasonType.value = value })
                        Text(L10n.tz(context, label), fontSize = 13.sp, modifier = Modifier.weight(1f))
                    }
                }
                OutlinedTextField(
                    value = contact.value, onValueChange = { contact.value = it }, singleLine = true,
                    label = { Text(L10n.tz(context, "联系方式（手机号或邮箱）") + "*") }, modifier = Modifier.fillMaxWidth(),
                    supportingText = { Text(L10n.tz(context, "用于客服与您确认退款金额与渠道"), fontSize = 10.sp) }
                )
                OutlinedTextField(
                    value = desc.value, onValueChange = { desc.value = it },
                    label = { Text(L10n.tz(context, "补充说明（选填）")) }, minLines = 2, maxLines = 4, modifier = Modifier.fillMaxWidth()
                )
                Text(L10n.tz(context, "若您未使用任何尚未兑现的会员权益，会过滤关联卡券并尝试验证支付宝/微信订单状态；异常订单请通过协议章所示方式与我们取得联系。"), color = GlassTokens.subtext, fontSize = 10.sp)
            }
        },
        confirmButton = {
            TextButton(enabled = !submitting.value, onClick = { submit() }) {
                Text(if (submitting.value) L10n.tz(context, "提交中…") else L10n.tz(context, "提交申请"), fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(enabled = !submitting.value, onClick = onDismiss) { Text(L10n.tz(context, "取消")) } }
    )
}

/** 弹窗里的一行：标签 + 值 */
@Composable
private fun OrderRow(label: String, value: String) {
    val context = LocalContext.current
    // The 0.3 and 0.7 weights split the row width 30/70 between the label and the value.
    Row(Modifier.fillMaxWidth()) {
        Text(L10n.tz(context, label), color = GlassTokens.text3, fontSize = 13.sp, modifier = Modifier.weight(0.3f))
        Text(value, color = GlassTokens.text, fontSize = 13.sp, modifier = Modifier.weight(0.7f))
    }
}
