/*
 * Shows one order, fetched by id from the API, as a scrolling detail page and offers the actions
 * that its status and server flags allow. The composable keeps order, loading and error in
 * remembered state holders. The local load() fills them on first composition, when the id changes,
 * on each resume after the first, on retry and after a refund is filed. The cancel and withdraw
 * dialogs pass the MutableState holders themselves to cancelOrder and withdrawRefund, so those
 * calls write to the same state this page reads. The private helpers at the end read the order
 * JSON and its refund request to build the header hint and the refund rows.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.recommend.rememberResumeCount
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassHero
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassStatusPill
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Renders the detail page for orderId. onNeedLogin is called when the fetch throws
 * UnauthorizedException, and onNavigate receives route strings for paying, reordering and
 * invoices.
 */
@Composable
fun OrderDetailScreen(
    api: ApiClient,
    orderId: String,
    onBack: () -> Unit,
    onNeedLogin: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Read once per composition and passed to L10n.tz for every label and to copyText.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each of these is kept as a MutableState holder with a delegated var on top, so the holder
    // can be handed to cancelOrder and withdrawRefund while this function uses the delegate.
    // loading starts true, so the first frame shows the spinner instead of the not-found message.
    val orderState = remember { mutableStateOf<JSONObject?>(null) }
    var order by orderState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    // Each of the four dialog flags is raised by one button and lowered by its dialog's callbacks.
    var showCancel by remember { mutableStateOf(false) }
    var showSupport by remember { mutableStateOf(false) }
    var showRefund by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }

    // Shared by every reload path. A blank orderId sets an error and returns without calling the
    // API. Otherwise the function clears error, fetches, and in finally drops loading whether the
    // fetch succeeded, threw or needed login. order is not cleared first, so a reload keeps the
    // old order on screen, and a failed reload leaves it there too; its error is then not
    // displayed because the error text only shows while order is null.
    suspend fun load() {
        if (orderId.isBlank()) {
            error = L10n.tz(context, "缺少订单号")
            loading = false
            return
        }
        loading = true
        error = ""
        try {
            order = api.myOrder(orderId)
        } catch (e: UnauthorizedException) {
            onNeedLogin()
        } catch (e: Exception) {
            // The exception message wins; only a null message falls back to the localized
            // not-found text.
            error = e.message ?: L10n.tz(context, "订单不存在")
        } finally {
            loading = false
        }
    }

    // Keyed on orderId, so a new id cancels any running effect and loads again.
    LaunchedEffect(orderId) {
        load()
    }
    // Reload whenever the screen is resumed again after the first time.
    val resumeCount = rememberResumeCount()
    // The > 1 check leaves the first count value to the orderId effect above, so opening the
    // screen issues a single fetch.
    LaunchedEffect(resumeCount) {
        if (resumeCount > 1) {
            load()
        }
    }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(
                title = L10n.tz(context, "订单详情"),
                onBack = onBack,
            )
            // Copied into a local val because a delegated property can't be smart cast to
            // non-null.
            val current = order
            // With no order held, the page shows the spinner while loading. Otherwise it shows the
            // error, or the not-found text when error is blank, and a retry button that runs
            // load() in the screen scope.
            if (current == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    if (loading) {
                        CircularProgressIndicator(strokeWidth = 2.dp)
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                error.ifBlank { L10n.tz(context, "订单不存在") },
                                color = GlassTokens.text2,
                            )
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        load()
                                    }
                                },
                            ) { Text(L10n.tz(context, "重试")) }
                        }
                    }
                }
                // Leaves the outer Column lambda early, so none of the detail content below is
                // composed without an order.
                return@Column
            }
            // Lowercased once, so the paid, pending and reorder checks below match any case the
            // server sends. invoiceStatus stays raw and is compared ignoring case at
            // canViewInvoice.
            val status = current.str("status").lowercase()
            val invoiceStatus = current.str("invoiceStatus")
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
                    .tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                GlassHero {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // optDouble falls back to 0.0 when amount is absent or not numeric, so
                            // a missing amount shows as zero instead of failing.
                            Text(
                                formatCurrency(current.optDouble("amount", 0.0), 0),
                                fontSize = 34.sp,
                                fontWeight = FontWeight.Black,
                                color = GlassTokens.text1,
                                modifier = Modifier.weight(1f),
                            )
                            GlassStatusPill(
                                tone = orderStatusColor(status),
                                text = L10n.tz(context, orderStatusLabel(status)),
                            )
                        }
                        Text(
                            current.str("title"),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = GlassTokens.text1,
                        )
                        Text(current.str("desc"), fontSize = 12.sp, color = GlassTokens.text2)
                        // Null when neither a visible refund chip nor a pending order with an
                        // expire time applies; in that case no hint text is added.
                        val hint = orderPrimaryStatusHint(current, context)
                        if (hint != null) {
                            // The colour is chosen by orderHasRefundActivity, separately from
                            // which branch of orderPrimaryStatusHint produced the text.
                            Text(
                                hint,
                                fontSize = 12.sp,
                                lineHeight = 18.sp,
                                color = if (orderHasRefundActivity(current)) {
                                    GlassTokens.warning
                                } else {
                                    GlassTokens.textDim
                                },
                            )
                        }
                    }
                }

                // 履约时间轴（仅有数据时展示）
                val timeline = current.optJSONArray("timeline")
                // The panel is skipped when timeline is missing, is not an array, or is empty.
                if (timeline != null && timeline.length() > 0) {
                    GlassPanel {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                L10n.tz(context, "进度"),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black,
                                color = GlassTokens.text1,
                            )
                            for (i in 0 until timeline.length()) {
                                // Entries that are not JSON objects are skipped, so a mixed array
                                // still renders its object rows.
                                val item = timeline.optJSONObject(i) ?: continue
                                Row {
                                    // The fixed 110dp time column keeps the event texts aligned
                                    // across rows.
                                    Text(
                                        item.str("time"),
                                        fontSize = 11.sp,
                                        color = GlassTokens.text3,
                                        modifier = Modifier.width(110.dp),
                                    )
                                    Text(
                                        item.str("text"),
                                        fontSize = 11.sp,
                                        color = GlassTokens.text1,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                        }
                    }
                }

                GlassPanel {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        InfoRow(
                            L10n.tz(context, "订单号"),
                            current.str("orderId"),
                            L10n.tz(context, "复制"),
                        ) { copyText(context, current.str("orderId"), L10n.tz(context, "已复制")) }
                        // The shown value goes through orDash, but the copy action passes the raw
                        // paymentId.
                        InfoRow(
                            L10n.tz(context, "支付流水"),
                            orDash(current.str("paymentId")),
                            L10n.tz(context, "复制"),
                        ) { copyText(context, current.str("paymentId"), L10n.tz(context, "已复制")) }
                        // Passing null for both the action label and the callback hides the action
                        // button.
                        InfoRow(
                            L10n.tz(context, "发票状态"),
                            orDash(orderInvoiceLabel(invoiceStatus)),
                            null,
                            null,
                        )

                        // Shown with a refund request or a refunded status. A refunded order
                        // without a request still gets these rows, and its reason value is then
                        // "-".
                        if (orderHasRefundActivity(current)) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(GlassTokens.border),
                            )
                            // Each amount falls back to 0.0 separately, so a missing refund field
                            // shows as zero next to real values.
                            PairInfoRow(
                                L10n.tz(context, "退款状态"),
                                orderRefundStateLabel(current, context),
                                L10n.tz(context, "金额"),
                                formatCurrency(current.optDouble("refundAmount", 0.0), 0),
                            )
                            PairInfoRow(
                                L10n.tz(context, "手续费"),
                                formatCurrency(current.optDouble("refundServiceFee", 0.0), 0),
                                L10n.tz(context, "实退"),
                                formatCurrency(current.optDouble("refundPayoutAmount", 0.0), 0),
                            )
                            InfoRow(
                                L10n.tz(context, orderRefundReasonLabel(current)),
                                orderRefundReasonValue(current),
                                null,
                                null,
                            )
                            InfoRow(
                                L10n.tz(context, "申请时间"),
                                orderRefundRequestedAtLabel(current),
                                null,
                                null,
                            )
                            InfoRow(
                                L10n.tz(context, "完成时间"),
                                orderRefundCompletedAtLabel(current),
                                null,
                                null,
                            )
                        }
                    }
                }

                // Read once and used both for this panel and for the canWithdraw flag below.
                val refund = current.refundRequest()
                if (refund != null) {
                    // Shown as the server sends it, without lowercasing; L10n.tz is not applied to
                    // it.
                    val refundStatus = refund.str("status")
                    GlassPanel {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                L10n.tz(context, "退款申请"),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black,
                                color = GlassTokens.text1,
                            )
                            InfoRow(
                                L10n.tz(context, "状态"),
                                orDash(refundStatus),
                                null,
                                null,
                            )
                        }
                    }
                }

                // Shown only for paid orders; the contact is passed to L10n.tz as the {0}
                // argument.
                if (status == "paid") {
                    Text(
                        L10n.tz(
                            context,
                            "已支付订单可在订单中直接申请退款；其他问题请联系客服：{0}",
                            "support@contact.example",
                        ),
                        fontSize = 12.sp,
                        color = GlassTokens.text3,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }

                // Refund needs both the paid status and a canRefund flag, which counts as false
                // when the server omits it.
                val canRequestRefund = status == "paid" && current.optBoolean("canRefund", false)
                // Comparing with true turns both a missing request and a missing flag into false.
                val canWithdraw = refund?.optBoolean("canWithdraw", false) == true
                // The row is added only when at least one of the two buttons exists, so no empty
                // spaced row appears.
                if (canRequestRefund || canWithdraw) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        if (canRequestRefund) {
                            GlassGhostButton(
                                text = L10n.tz(context, "申请退款"),
                                onClick = { showRefund = true },
                                modifier = Modifier.weight(1f),
                                contentColor = GlassTokens.text2,
                            )
                        }
                        if (canWithdraw) {
                            GlassGhostButton(
                                text = L10n.tz(context, "撤回退款申请"),
                                onClick = { showWithdraw = true },
                                modifier = Modifier.weight(1f),
                                contentColor = GlassTokens.text2,
                            )
                        }
                    }
                }

                // canPay and canCancel default to true, so a pending order without flags still
                // offers pay and cancel. canApplyInvoice defaults to false. Continue paying uses
                // the same buyAgainRoute as reordering.
                val showPay = status == "pending" && current.optBoolean("canPay", true)
                val canCancel = status == "pending" && current.optBoolean("canCancel", true)
                val canApply = current.optBoolean("canApplyInvoice", false)
                val invoiceStatusText = orderInvoiceLabel(invoiceStatus)
                // Example: invoiceStatus "CANCELLED" with a non-blank label hides the button
                // because of the case-insensitive check, and a blank label hides it for any
                // status.
                val canViewInvoice = invoiceStatusText.isNotBlank() && !invoiceStatus.equals("cancelled", ignoreCase = true)
                val canReorder = status in setOf("closed", "cancelled", "refunded", "failed")
                if (showPay) {
                    GlassPrimaryButton(
                        text = L10n.tz(context, "继续支付"),
                        onClick = {
                            onNavigate(buyAgainRoute(current))
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Always composed because the support button is unconditional. Every button here
                // has weight 1f, so all visible buttons share the width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    if (canCancel) {
                        GlassGhostButton(
                            text = L10n.tz(context, "取消订单"),
                            onClick = { showCancel = true },
                            modifier = Modifier.weight(1f),
                            contentColor = GlassTokens.text2,
                        )
                    }
                    if (canApply) {
                        GlassGhostButton(
                            text = L10n.tz(context, "申请发票"),
                            onClick = {
                                onNavigate(
                                    invoiceApplyRoute(
                                        current.str("orderId"),
                                        current.optDouble("amount", 0.0),
                                        current.str("title"),
                                    ),
                                )
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    if (canViewInvoice) {
                        GlassGhostButton(
                            text = L10n.tz(context, "查看发票"),
                            onClick = { onNavigate("invoices") },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    if (canReorder) {
                        GlassGhostButton(
                            text = L10n.tz(context, "再次购买"),
                            onClick = { onNavigate(buyAgainRoute(current)) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    GlassGhostButton(
                        text = L10n.tz(context, "联系客服"),
                        onClick = { showSupport = true },
                        modifier = Modifier.weight(1f),
                        contentColor = GlassTokens.text2,
                    )
                }
            }
        }
    }

    // The dialogs are composed after GlassPage at the top level of this function. cancelOrder gets
    // the screen's orderId, not the one inside the loaded JSON.
    if (showCancel) {
        ConfirmDialog(
            message = L10n.tz(context, "确定要取消该订单吗？"),
            onConfirm = {
                scope.launch { cancelOrder(api, orderId, context, onNeedLogin, errorState, loadingState, orderState) }
            },
            onDismiss = { showCancel = false },
        )
    }
    if (showSupport) {
        SupportDialog(onDismiss = { showSupport = false })
    }
    // A snapshot of order from this composition. The refund dialog needs it to be non-null, and
    // the withdraw confirm reads the request id from it.
    val orderForRefund = order
    // If order is null the dialog is not composed, even though showRefund stays set.
    if (showRefund && orderForRefund != null) {
        RefundApplyDialog(
            api = api,
            order = orderForRefund,
            onDismiss = { showRefund = false },
            onDone = {
                showRefund = false
                scope.launch { load() }
            },
            onNeedLogin = onNeedLogin,
        )
    }
    if (showWithdraw) {
        // On confirm, requestId comes from the snapshot's refund request. A missing request or a
        // blank id launches nothing.
        ConfirmDialog(
            message = L10n.tz(context, "确定撤回退款申请吗？"),
            onConfirm = {
                val requestId = orderForRefund?.refundRequest()?.str("requestId").orEmpty()
                if (requestId.isNotBlank()) {
                    scope.launch {
                        withdrawRefund(
                            api,
                            requestId,
                            context,
                            onNeedLogin,
                            orderId,
                            errorState,
                            loadingState,
                            orderState,
                        )
                    }
                }
            },
            onDismiss = { showWithdraw = false },
        )
    }
}

/** 一行信息：左标签、右值，可带一个操作（如“复制”） */
@Composable
private fun InfoRow(label: String, value: String, actionLabel: String?, onAction: (() -> Unit)?) {
    // The label sits in a fixed 72dp column and the value takes the rest. The action button
    // appears only when both its label and its callback are non-null.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontSize = 12.sp, color = GlassTokens.text3, modifier = Modifier.width(72.dp))
        Text(value, fontSize = 13.sp, color = GlassTokens.text1, modifier = Modifier.weight(1f))
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel, fontSize = 12.sp) }
        }
    }
}

/** 一行两组信息 */
@Composable
private fun PairInfoRow(label1: String, value1: String, label2: String, value2: String) {
    // Each label/value pair gets an equal-weight column, so the two halves split the row evenly.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        listOf(label1 to value1, label2 to value2).forEach { (label, value) ->
            Column(Modifier.weight(1f)) {
                Text(label, fontSize = 12.sp, color = GlassTokens.text3)
                Text(value, fontSize = 13.sp, color = GlassTokens.text1, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** 有退款申请或已退款 */
private fun orderHasRefundActivity(o: JSONObject): Boolean =
    o.refundRequest() != null || o.str("status").lowercase() == "refunded"

/** 头部提示：退款进度优先，其次待支付的自动关闭时间 */
private fun orderPrimaryStatusHint(o: JSONObject, ctx: Context): String? {
    // The refund chip takes precedence over the pending expiry notice, and null means the header
    // has no hint.
    val r = o.refundRequest()
    // The !! relies on refundChipVisible returning true only for a non-null request. statusLabel
    // is passed through L10n.tz after the fixed prefix.
    if (refundChipVisible(r)) return L10n.tz(ctx, "退款申请") + " · " + L10n.tz(ctx, str(r!!, "statusLabel"))
    // Needs a lowercased pending status and a non-blank expireTime. The raw opt value, not the
    // string, is passed to shortTime.
    if (o.str("status").lowercase() == "pending" && o.str("expireTime").isNotBlank()) {
        return L10n.tz(ctx, "{0} 后订单自动关闭", shortTime(o.opt("expireTime")))
    }
    return null
}

/**
 * Example: a request with a blank statusLabel turns into null through ifBlank, so the label falls
 * back to orderStatusLabel of the order's raw, not lowercased, status. The same fallback applies
 * when there is no request.
 */
private fun orderRefundStateLabel(o: JSONObject, ctx: Context): String =
    L10n.tz(ctx, o.refundRequest()?.str("statusLabel")?.ifBlank { null } ?: orderStatusLabel(o.str("status")))

/** 驳回时显示驳回原因，否则显示退款原因 */
private fun orderRefundReasonLabel(o: JSONObject): String =
    if (o.refundRequest()?.str("status") == "rejected") "驳回原因" else "退款原因"

/**
 * Returns "-" without a request. A status of exactly "rejected" (case-sensitive, matching
 * orderRefundReasonLabel) selects rejectReason; any other status selects reasonLabel.
 */
private fun orderRefundReasonValue(o: JSONObject): String {
    val r = o.refundRequest() ?: return "-"
    return orDash(if (str(r, "status") == "rejected") str(r, "rejectReason") else str(r, "reasonLabel"))
}

/**
 * createTime comes from the refund request; with no request, null is passed to shortTime.
 */
private fun orderRefundRequestedAtLabel(o: JSONObject): String =
    orDash(shortTime(o.refundRequest()?.opt("createTime")))

/**
 * Reads refunded_at from the order object itself, not from the refund request, unlike the
 * requested time above.
 */
private fun orderRefundCompletedAtLabel(o: JSONObject): String =
    orDash(shortTime(o.opt("refunded_at")))
