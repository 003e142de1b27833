/*
 * Turns raw order, invoice and payment-channel codes from order JSON into Chinese labels, theme
 * colours, money and time strings, and app route strings. It also holds input-check patterns,
 * clipboard and browser helpers, and two Compose dialogs. Every status mapper trims and lowercases
 * its input before matching, so "  PAID " and "paid" give the same result. The functions share no
 * state and can be called in any order.
 */
package com.dalrovel.student.ui.orders

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassTokens
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Anchored pattern for exactly 18 characters: two from the digit-and-capital set (excluding I, O,
 * S, V and Z), then six digits, then ten more from that set. Lowercase letters fail.
 */
val TAX_NO_RE = Regex("^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$")
val EMAIL_RE = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
/**
 * Only checks the character set (digits, plus, hyphen, space) and a length of 6 to 20, not any
 * number format.
 */
val PHONE_RE = Regex("^[0-9+\\- ]{6,20}$")

/** 订单状态 → 中文 */
fun orderStatusLabel(s: String): String = when (s.trim().lowercase(Locale.ROOT)) {
    "paid" -> "已支付"; "pending" -> "待支付"; "refunded" -> "已退款"
    "failed", "closed" -> "已关闭"; "cancelled" -> "已取消"; else -> s.ifBlank { "-" }
}
/**
 * Failed, closed, cancelled and unknown statuses all fall back to the closed colour.
 */
fun orderStatusColor(s: String): Color = when (s.trim().lowercase(Locale.ROOT)) {
    "paid" -> GlassTokens.paid; "pending" -> GlassTokens.pending; "refunded" -> GlassTokens.refunded
    else -> GlassTokens.closed
}
fun invoiceStatusLabel(s: String): String = when (s.trim().lowercase(Locale.ROOT)) {
    "pending" -> "待开具"
    "issued" -> "已开具"
    "rejected" -> "已驳回"
    "voided" -> "已作废"
    "cancelled" -> "已取消"
    else -> s.ifBlank { "-" }
}
/**
 * Unknown or blank statuses give an empty string, not the dash that invoiceStatusLabel returns.
 */
fun orderInvoiceLabel(s: String): String = when (s.trim().lowercase(Locale.ROOT)) {
    "pending" -> "发票待开具"
    "issued" -> "发票已开具"
    "rejected" -> "发票已驳回"
    "voided" -> "发票已作废"
    "cancelled" -> "发票已撤回"
    else -> ""
}
/**
 * Voided, cancelled and unknown statuses share the closed colour.
 */
fun invoiceStatusColor(s: String): Color = when (s.trim().lowercase(Locale.ROOT)) {
    "issued" -> GlassTokens.paid; "pending" -> GlassTokens.pending; "rejected" -> GlassTokens.rejected
    else -> GlassTokens.closed
}
fun channelLabel(c: String): String {
    val v = c.trim().lowercase(Locale.ROOT)
    return when {
        // Matching uses the normalised value, but the fallback returns the original untrimmed
        // input.
        v.startsWith("wechat") || v == "wx" || v == "wxpay" -> "微信支付"
        v.startsWith("alipay") -> "支付宝"
        else -> c.ifBlank { "-" }
    }
}
/**
 * Uses the JVM default locale, no grouping and always two decimals, so 12.5 becomes "¥12.50".
 */
fun money(v: Double): String = "¥" + String.format("%.2f", v)
/** 金额：最多两位小数，去掉末尾的 0，至少保留 minFraction 位 */
fun formatCurrency(v: Double, minFraction: Int): String =
    "¥" + java.text.DecimalFormat("#,##0.##").apply { minimumFractionDigits = minFraction }.format(v)
/** 空值显示为 "-" */
fun orDash(s: String): String = s.ifBlank { "-" }
/** 毫秒时间戳或 ISO 时间字符串 → "yyyy-MM-dd HH:mm" */
fun shortTime(raw: Any?): String {
    // org.json returns JSONObject.NULL, not Kotlin null, for JSON nulls.
    if (raw == null || raw === JSONObject.NULL) return ""
    // Numbers and numeric strings are taken as epoch milliseconds. Any other string is assumed
    // ISO-like: 'T' becomes a space and it is cut to 16 characters (minute precision), with no
    // parsing or time-zone conversion.
    val ms = when (raw) { is Number -> raw.toLong(); else -> raw.toString().toLongOrNull() } ?: return raw.toString().replace('T', ' ').take(16)
    // Zero or negative timestamps show as empty.
    if (ms <= 0) return ""
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It uses
    // the device's default time zone.
    val f = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    return f.format(Date(ms))
}
/**
 * isNull is also true for a missing key. The takeIf filter drops a literal "null" string.
 */
fun JSONObject.str(k: String): String = if (isNull(k)) "" else optString(k).takeIf { it != "null" } ?: ""
/** 函数写法 str(o, "k")，同上 */
@JvmName("strOf")
fun str(o: JSONObject, k: String): String = o.str(k)
fun isMemberProduct(pid: String) = pid.startsWith("member_")
fun buyAgainRoute(row: JSONObject): String {
    val pid = row.str("productId")
    // Blank or "member_" product ids go to the member scene with an empty taskId. For example,
    // "member_x" gives "payment?taskId=&productId=member_x&scene=member". productId is not
    // URL-encoded here.
    return if (isMemberProduct(pid) || pid.isBlank()) "payment?taskId=&productId=$pid&scene=member"
    else "payment?taskId=${row.str("taskId")}&productId=$pid&scene=report"
}
/** 路由参数 URL 编码 */
private fun enc(s: String) = android.net.Uri.encode(s)
/**
 * Encoding keeps a '/' in the id from splitting the route path.
 */
fun orderDetailRoute(orderId: String) = "orderDetail/" + enc(orderId)
/** 申请发票路由：预填订单号/金额/抬头 */
fun invoiceApplyRoute(orderId: String, amount: Double, title: String): String =
    "invoiceApply?orderId=" + enc(orderId) + "&amount=" + amount + "&title=" + enc(title)

const val MAX_INVOICE_TITLES = 10

/** 客服邮箱 / 隐私政策链接 + 复制/打开 */
const val SUPPORT_EMAIL = "support@app.example"
const val PRIVACY_URL = "https://app.example/privacy.html"
fun copyText(ctx: android.content.Context, text: String, toast: String) {
    // Blank text is ignored without a toast. A missing clipboard service also returns silently.
    if (text.isBlank()) return
    val cm = ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager ?: return
    cm.setPrimaryClip(android.content.ClipData.newPlainText("zyb", text))
    android.widget.Toast.makeText(ctx, toast, android.widget.Toast.LENGTH_SHORT).show()
}
fun openUrl(ctx: android.content.Context, url: String) {
    // NEW_TASK lets a non-Activity context start the browser. If there is no handler or the call
    // fails, the URL is copied and a toast is shown instead.
    try { ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
    catch (_: Throwable) { copyText(ctx, url, L10n.tz(ctx, "链接已复制，请在浏览器打开")) }
}

/** 客服信息弹窗 */
@Composable
fun SupportDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // Confirming copies the email, shows a toast, then dismisses.
    AlertDialog(onDismissRequest = onDismiss,
        title = { Text(L10n.tz(ctx, "联系客服"), fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(L10n.tz(ctx, "客服邮箱：{0}", SUPPORT_EMAIL), color = GlassTokens.text, fontSize = 14.sp)
                Text(L10n.tz(ctx, "已支付订单可在订单详情里直接申请退款，客服会在 3 个工作日内审核"),
                    color = GlassTokens.text3, fontSize = 12.sp)
            }
        },
        confirmButton = { TextButton(onClick = {
            copyText(ctx, SUPPORT_EMAIL, L10n.tz(ctx, "邮箱已复制")); onDismiss()
        }) { Text(L10n.tz(ctx, "复制邮箱")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L10n.tz(ctx, "取消")) } })
}

@Composable
fun ConfirmDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // The confirm button calls onDismiss before onConfirm, so the dialog closes before the action
    // runs.
    AlertDialog(onDismissRequest = onDismiss,
        title = { Text(L10n.tz(ctx, "提示"), fontWeight = FontWeight.Bold) },
        text = { Text(message, fontSize = 14.sp) },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text(L10n.tz(ctx, "确定")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L10n.tz(ctx, "取消")) } })
}
