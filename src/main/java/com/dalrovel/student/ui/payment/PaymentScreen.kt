/*
 * Drives the purchase page in three scenes: a member center, unlocking resume templates, and
 * unlocking a report. PaymentScreen keeps all page state as remembered holders and passes them
 * into top-level suspend helpers that write back into them. On entry it loads the payment config,
 * the product catalog, the entitlements and the order history. A pay tap goes through
 * PaymentOrderLauncher, and when mock is enabled a second button runs mockPaymentFlow. In this
 * file paid becomes true only in pollUntilPaid and refreshEntitlement, each time on a server
 * answer. Small parsers turn catalog, order and history JSON into PayProduct, HistoryRow, order
 * ids and pay links.
 */
package com.dalrovel.student.ui.payment

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.data.str
import com.dalrovel.student.data.stringList
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.orders.channelLabel
import com.dalrovel.student.ui.orders.invoiceApplyRoute
import com.dalrovel.student.ui.orders.money
import com.dalrovel.student.ui.orders.openUrl
import com.dalrovel.student.ui.orders.shortTime
import com.dalrovel.student.ui.theme.GlassChip
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassTokens
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 表格文字色 */
internal val Ink = GlassTokens.text
/**
 * The secondary text color, for subtitles, hints and detail lines; Ink is used for titles and
 * amounts.
 */
internal val Muted = GlassTokens.text2

/** 轮询次数与间隔：约 1 分钟 */
private const val POLL_TIMES = 30
/**
 * 30 rounds × 2000 ms is 60 s of waiting, plus the time of each request; the status line counts 2,
 * 4, … 60 seconds.
 */
private const val POLL_INTERVAL_MS = 2000L

/**
 * 付款页 / 会员中心。
 *
 * scene = member → 会员中心；resume → 解锁简历模板；其他 → 解锁报告。
 * 是否已支付、会员等级与次数只以服务端为准（查单、权益、会员接口）。
 */
@Composable
fun PaymentScreen(
    api: ApiClient,
    onLogin: () -> Unit,
    onBack: () -> Unit,
    onFallback: () -> Unit,
    onRecommend: () -> Unit,
    taskId: String = "",
    productId: String = "",
    scene: String = "",
    onNavigate: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any scene other than "member" or "resume", blank included, is report mode.
    val memberMode = scene == "member"
    val resumeMode = scene == "resume"

    val products = remember { mutableStateOf<List<PayProduct>>(emptyList()) }
    // Starts at the product passed in; the entry effect replaces it if the catalog does not
    // contain that product.
    val selectedId = remember { mutableStateOf(productId) }
    // Holds "wechat" or "alipay", the two keys offered by the channel radio row.
    val channel = remember { mutableStateOf("wechat") }
    val loading = remember { mutableStateOf(false) }
    // Free text for the status panel; the panel is hidden while this is blank.
    val status = remember { mutableStateOf("") }
    // Gates the mock button, which appears only once this is non-blank.
    val orderId = remember { mutableStateOf("") }
    // Stays false unless the config explicitly enables mock; a failed config call also leaves it
    // false.
    val mockEnabled = remember { mutableStateOf(false) }
    val paid = remember { mutableStateOf(false) }
    val memberTier = remember { mutableStateOf("") }
    val memberExpire = remember { mutableStateOf("") }
    val memberBenefits = remember { mutableStateOf(JSONObject()) }
    val freeBenefits = remember { mutableStateOf(JSONObject()) }
    // When true, its panel replaces the quota panel.
    val legacyUnlimited = remember { mutableStateOf(false) }
    val remainingQuota = remember { mutableIntStateOf(0) }
    val quotaTotal = remember { mutableIntStateOf(0) }
    val quotaUsed = remember { mutableIntStateOf(0) }
    val history = remember { mutableStateOf<List<HistoryRow>>(emptyList()) }

    // 进入页面：支付配置、可选方案，再按服务端刷新权益与历史订单
    LaunchedEffect(scene, productId, taskId) {
        // runCatching swallows any config failure, so the catalog load below still runs and mock
        // stays off.
        runCatching { mockEnabled.value = api.paymentConfig().optBoolean("mockEnabled", false) }
        try {
            // 会员 / 简历按场景列出全部方案；报告带了商品时只查这一个商品
            val byProduct = !memberMode && !resumeMode && productId.isNotBlank()
            // Example: scene "" with productId "p1" calls paymentCatalog("", null, "p1"); scene ""
            // without a product calls ("report", null, null); scene "member" calls ("member",
            // null, null).
            val data = api.paymentCatalog(if (byProduct) "" else scene.ifBlank { "report" }, null, productId.takeIf { byProduct })
            // Accepts the array under "products" or under "list"; if both are missing, the list is
            // empty.
            val arr = data.optJSONArray("products") ?: data.optJSONArray("list")
            // Entries that are not objects are skipped, and products with a blank id are dropped
            // before sorting.
            products.value = (0 until (arr?.length() ?: 0)).mapNotNull { arr?.optJSONObject(it) }
                .map(::payProductOf).filter { it.productId.isNotBlank() }
                .sortedWith(AmountComparator<PayProduct>())
        } catch (e: UnauthorizedException) {
            onLogin()
            // Leaves the whole effect, so entitlements and history are not fetched after a
            // redirect to login.
            return@LaunchedEffect
        } catch (e: Exception) {
            // Other catalog errors only show in the status panel; loading continues with whatever
            // products are held.
            status.value = e.message ?: L10n.t(ctx, "pay_fail")
        }
        // 入参商品优先，其次推荐方案，最后最便宜的一个
        if (products.value.none { it.productId == selectedId.value }) {
            // Example: if "p9" is not in [a, b(recommended)], b is chosen; with nothing
            // recommended, the first in sorted order is chosen; an empty catalog gives "", which
            // leaves the pay button disabled.
            selectedId.value = (products.value.firstOrNull { it.recommended } ?: products.value.firstOrNull())?.productId ?: ""
        }
        // Runs after the catalog, so a report that is already unlocked opens as paid.
        refreshEntitlement(
            memberMode, api, resumeMode, taskId, onLogin, paid, memberTier, memberExpire, memberBenefits,
            freeBenefits, legacyUnlimited, remainingQuota, quotaTotal, quotaUsed,
        )
        // Comes last; its failures are silent and do not affect the rest of the page.
        reloadHistory(api, onLogin, paid, ctx, history)
    }

    // Derived on every recomposition; it is null when the id is blank or matches no product.
    val selected = products.value.firstOrNull { it.productId == selectedId.value }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = L10n.t(ctx, "back"), tint = Ink)
                }
                PaymentTitle(memberMode, ctx, resumeMode)
            }
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (!memberMode && !resumeMode) {
                    Text(L10n.t(ctx, "pay_subtitle"), color = Muted, fontSize = 13.sp)
                    // The hint depends only on whether a taskId was passed in.
                    Text(L10n.t(ctx, if (taskId.isNotBlank()) "pay_bound_hint" else "pay_unbound_hint"), color = Muted, fontSize = 12.sp)
                }

                // 会员中心：等级、有效期、剩余次数与权益对比
                if (memberMode) {
                    GlassPanel(Modifier.fillMaxWidth()) {
                        // A blank tier shows the free-user label; a server tier name is also
                        // passed through L10n.tz.
                        Text(
                            memberTier.value.ifBlank { L10n.tz(ctx, "免费用户") }.let { L10n.tz(ctx, it) },
                            color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                        )
                        if (memberExpire.value.isNotBlank()) {
                            Text(L10n.tz(ctx, "有效期至 {0}", memberExpire.value), color = Muted, fontSize = 12.sp)
                        }
                    }
                }
                // The legacy flag takes precedence over the quota panel.
                if (legacyUnlimited.value) {
                    GlassPanel(Modifier.fillMaxWidth()) {
                        Text(L10n.t(ctx, "pay_legacy_title"), color = Ink, fontWeight = FontWeight.Bold)
                        Text(L10n.t(ctx, "pay_all_unlocked"), color = Muted, fontSize = 12.sp)
                    }
                } else if (remainingQuota.intValue > 0 || (memberMode && quotaTotal.intValue > 0)) {
                    // Reached when some quota remains, or in member mode with a non-zero total.
                    // Example: remaining 0, used 10, total 10 shows the panel for a member but
                    // hides it in report mode.
                    GlassPanel(Modifier.fillMaxWidth()) {
                        Text(L10n.t(ctx, "pay_quota_left_title"), color = Ink, fontWeight = FontWeight.Bold)
                        Text(
                            L10n.t(ctx, "pay_quota_detail", remainingQuota.intValue, quotaUsed.intValue, quotaTotal.intValue),
                            color = Muted, fontSize = 12.sp,
                        )
                    }
                }
                if (memberMode) {
                    GlassPanel(Modifier.fillMaxWidth()) {
                        MemberBenefitsTable(ctx, products.value, freeBenefits)
                    }
                }

                // 支付成功（以服务端查单 / 权益为准）
                if (paid.value) {
                    GlassPanel(Modifier.fillMaxWidth()) {
                        Text(
                            L10n.t(ctx, if (memberMode || resumeMode) "pay_active_title" else "pay_success"),
                            color = GlassTokens.success, fontWeight = FontWeight.Bold,
                        )
                        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Resume and member scenes both leave through onBack; report mode
                            // offers the full report or a new one.
                            when {
                                resumeMode -> Button(onClick = onBack) { ResumeDownloadLabel(ctx) }
                                memberMode -> OutlinedButton(onClick = onBack) { BackButtonLabel(ctx) }
                                else -> {
                                    Button(onClick = onFallback) { ViewFullLabel(ctx) }
                                    OutlinedButton(onClick = onRecommend) { NewReportLabel(ctx) }
                                }
                            }
                        }
                    }
                }

                // 可选方案（费用由低到高）
                Text(L10n.t(ctx, "pay_select_plan"), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Also shown when the catalog request failed.
                if (products.value.isEmpty()) {
                    Text(L10n.tz(ctx, "暂无可购买的方案"), color = Muted, fontSize = 12.sp)
                }
                products.value.forEach { p ->
                    GlassPanel(Modifier.fillMaxWidth(), onClick = { selectedId.value = p.productId }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = p.productId == selectedId.value, onClick = { selectedId.value = p.productId })
                            Column(Modifier.weight(1f)) {
                                Text(localizedName(p, ctx), color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                // A localized description keyed by productId wins; if it is blank,
                                // the server's description is localized instead.
                                val desc = L10n.payProductDesc(ctx, p.productId).ifBlank { L10n.tz(ctx, p.desc) }
                                if (desc.isNotBlank()) Text(desc, color = Muted, fontSize = 12.sp)
                                if (p.features.isNotEmpty()) {
                                    Text(p.features.joinToString(" · ") { L10n.tz(ctx, it) }, color = Muted, fontSize = 11.sp)
                                }
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(money(p.amount), color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Black)
                                if (p.recommended) GlassChip(L10n.t(ctx, "pay_badge_pass"), GlassTokens.pending)
                            }
                        }
                    }
                }

                // 支付方式
                Text(L10n.t(ctx, "pay_channel_methods"), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The stored channel is the raw key; only the label is localized.
                    listOf("wechat" to "pay_wechat", "alipay" to "pay_alipay").forEach { (key, label) ->
                        RadioButton(selected = channel.value == key, onClick = { channel.value = key })
                        Text(L10n.t(ctx, label), color = Ink, fontSize = 14.sp, modifier = Modifier.padding(end = 16.dp))
                    }
                }

                // Enabled only with a selected plan, no loading in progress and not yet paid, so
                // once paid is true this page cannot start another order.
                Button(
                    onClick = {
                        val p = selected ?: return@Button
                        scope.launch {
                            // When the server name is blank, the order uses the localized plan
                            // name.
                            PaymentOrderLauncher(
                                ctx, api, p.productName.ifBlank { localizedName(p, ctx) }, p.amount, taskId, onLogin,
                                loading, status, selectedId, channel, orderId, mockEnabled, paid, memberMode, resumeMode,
                                memberTier, memberExpire, memberBenefits, freeBenefits, legacyUnlimited,
                                remainingQuota, quotaTotal, quotaUsed, history,
                            )()
                        }
                    },
                    enabled = selected != null && !loading.value && !paid.value,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The amount shown is 0.0 when no plan is selected.
                    PaymentButtonContent(ctx, money(selected?.amount ?: 0.0), loading, channel)(this)
                }
                // 联调模式：服务端开启 mock 时才显示
                if (mockEnabled.value && orderId.value.isNotBlank() && !paid.value) {
                    // Needs an order id as well, so it appears only after an order exists and
                    // disappears once the order is paid.
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                mockPaymentFlow(
                                    api, ctx, loading, orderId, status, paid, memberMode, resumeMode, taskId, onLogin,
                                    memberTier, memberExpire, memberBenefits, freeBenefits, legacyUnlimited,
                                    remainingQuota, quotaTotal, quotaUsed, history,
                                )
                            }
                        },
                        enabled = !loading.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { PaymentMockButtonContent(ctx) }
                }

                if (status.value.isNotBlank()) {
                    GlassPanel(Modifier.fillMaxWidth()) {
                        Text(L10n.t(ctx, "pay_status_panel"), color = Ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text(status.value, color = Muted, fontSize = 12.sp)
                    }
                }

                // 历史订单
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(L10n.t(ctx, "pay_orders"), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The count is the number of rows loaded into history.
                    Text(" " + L10n.t(ctx, "pay_orders_count", history.value.size), color = Muted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { onNavigate("orders") }) { Text(L10n.tz(ctx, "我的订单"), fontSize = 12.sp) }
                }
                if (history.value.isEmpty()) {
                    Text(L10n.t(ctx, "pay_no_orders"), color = Muted, fontSize = 12.sp)
                } else {
                    Text(L10n.t(ctx, "pay_history_hint"), color = Muted, fontSize = 11.sp)
                }
                // Each history row renders its own card with invoice actions.
                history.value.forEach { h -> HistoryRowCard(ctx, h, onNavigate) }
                if (memberMode) {
                    // Only the member center links to the member agreement route.
                    TextButton(onClick = { onNavigate("memberAgreement") }) { Text(L10n.tz(ctx, "会员服务协议"), fontSize = 12.sp) }
                }
            }
        }
    }
}

/** 历史订单一行：商品、金额、状态、渠道与时间，以及发票入口 */
@Composable
private fun HistoryRowCard(ctx: Context, h: HistoryRow, onNavigate: (String) -> Unit) {
    GlassPanel(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted title pushes the amount to the right edge.
            Text(L10n.tz(ctx, h.title), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(money(h.amount), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Status, channel and time are joined on one line; status and channel are localized, the
        // time is shown as formatted.
        Text(
            L10n.paymentStatusLabel(ctx, h.status) + " · " + L10n.tz(ctx, channelLabel(h.channel)) + " · " + h.time,
            color = Muted, fontSize = 11.sp,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank invoice status and "none" both show no status text.
            if (h.invoiceStatus.isNotBlank() && h.invoiceStatus != "none") {
                Text(L10n.invoiceStatusLabel(ctx, h.invoiceStatus), color = Muted, fontSize = 11.sp, modifier = Modifier.weight(1f))
            } else {
                // An empty weighted Text keeps the invoice buttons right-aligned when there is no
                // status.
                Text("", modifier = Modifier.weight(1f))
            }
            if (h.canApplyInvoice) {
                // The invoice route carries the order id, amount and title of this row.
                TextButton(onClick = { onNavigate(invoiceApplyRoute(h.orderId, h.amount, h.title)) }) {
                    Text(L10n.t(ctx, "pay_invoice_apply"), fontSize = 12.sp)
                }
            }
            if (h.downloadUrl.isNotBlank()) {
                // Shown only when the server returned an invoice URL; it is opened outside the app
                // through openUrl.
                TextButton(onClick = { openUrl(ctx, h.downloadUrl) }) { Text(L10n.t(ctx, "pay_invoice_download"), fontSize = 12.sp) }
            }
        }
    }
}

/** 商品目录一项 → PayProduct（金额取 amount，缺省取 price） */
private fun payProductOf(o: JSONObject) = PayProduct(
    productId = o.str("productId"),
    productName = o.str("productName", "title"),
    amount = o.optDouble("amount", o.optDouble("price", 0.0)),
    desc = o.str("desc", "description"),
    quota = o.optInt("quota", 0),
    stage = o.str("stage"),
    type = o.str("type").ifBlank { "report" },
    features = o.stringList("features"),
    validDays = o.optInt("validDays", 0),
    perUse = o.optDouble("perUse", 0.0),
    recommended = o.optBoolean("recommended", false),
    benefits = o.optJSONObject("benefits"),
)

/** 方案名：有多语言名用多语言名，否则用服务端名称 */
internal fun localizedName(product: PayProduct, ctx: Context): String {
    // A lookup that returns the productId itself is treated as "no translation".
    val name = L10n.payProductName(ctx, product.productId)
    // Example: for id "p1" with no translation, server name "Monthly" gives tz("Monthly"); a blank
    // server name gives tz("p1").
    return if (name == product.productId) L10n.tz(ctx, product.productName.ifBlank { product.productId }) else name
}

/** 权益表单元格：true → ✓，false / 缺省 → —，数字 -1 → 不限 */
internal fun benefitCell(ctx: Context, benefits: JSONObject?, key: String): String =
    when (val v = benefits?.opt(key)) {
        // Booleans are matched before Number; JSON null, false and a missing key all show a dash.
        // Example: -1 shows the unlimited text, 5 shows "5", and a string is localized.
        null, JSONObject.NULL, false -> "—"
        true -> "✓"
        is Number -> if (v.toInt() < 0) L10n.tz(ctx, "不限") else v.toString()
        else -> L10n.tz(ctx, v.toString())
    }

/** 下单返回的订单号 */
internal fun extractOrderId(order: JSONObject): String = order.str("orderId", "order_id", "outTradeNo")

/** 下单返回的支付链接（H5 / 收银台），没有时返回 null */
internal fun extractPayUrl(order: JSONObject): String? {
    // A missing paymentParams becomes an empty object, so the top-level order is still searched.
    val pp = order.optJSONObject("paymentParams") ?: JSONObject()
    // paymentParams is searched before the order itself; the first non-blank result wins, and null
    // is returned when both are blank.
    return listOf(pp, order).map { it.str("payUrl", "h5Url", "mwebUrl", "cashierUrl") }.firstOrNull { it.isNotBlank() }
}

/** 用系统浏览器 / 支付应用打开支付链接 */
internal fun openPayUrl(context: Context, url: String) = openUrl(context, url)

/**
 * 轮询订单状态直到服务端确认已支付，或订单关闭，或超时。
 * 只有服务端返回 paid 才把 paid 置为 true，随后刷新权益。
 */
internal suspend fun pollUntilPaid(
    context: Context,
    api: ApiClient,
    paid: MutableState<Boolean>,
    status: MutableState<String>,
    memberMode: Boolean,
    resumeMode: Boolean,
    taskId: String,
    onNeedLogin: () -> Unit,
    memberTier: MutableState<String>,
    memberExpire: MutableState<String>,
    memberBenefits: MutableState<JSONObject>,
    freeBenefits: MutableState<JSONObject>,
    legacyUnlimited: MutableState<Boolean>,
    remainingQuota: MutableState<Int>,
    quotaTotal: MutableState<Int>,
    quotaUsed: MutableState<Int>,
    orderId: String,
) {
    // At most POLL_TIMES requests; each round ends in a return or a delay.
    for (i in 0 until POLL_TIMES) {
        val s = try {
            // Network and other errors give null and polling continues; only an unauthorized
            // answer stops the loop.
            api.paymentStatus(orderId)
        } catch (e: UnauthorizedException) {
            // Clears the "checking" text before handing over to login.
            status.value = ""
            onNeedLogin()
            return
        } catch (e: Exception) {
            null
        }
        // Reads "status" or "tradeStatus" in lower case; a null reply gives "", which matches
        // neither the paid case nor the closed set.
        val st = s?.str("status", "tradeStatus")?.lowercase().orEmpty()
        // Example: {"tradeStatus":"SUCCESS"} becomes "success" and counts as paid, as does
        // {"paid":true} with any status.
        if (s != null && (s.optBoolean("paid", false) || st == "paid" || st == "success")) {
            paid.value = true
            status.value = L10n.t(context, if (memberMode || resumeMode) "pay_status_ok" else "pay_success")
            // Refreshes right after payment so tier, expiry and quota show what was just bought.
            refreshEntitlement(
                memberMode, api, resumeMode, taskId, onNeedLogin, paid, memberTier, memberExpire, memberBenefits,
                freeBenefits, legacyUnlimited, remainingQuota, quotaTotal, quotaUsed,
            )
            return
        }
        // 已关闭 / 失败 / 过期 / 退款：不再轮询
        if (st in setOf("closed", "cancelled", "canceled", "failed", "expired", "refunded")) {
            // The label is taken from the terminal state that was read, e.g. "expired".
            status.value = L10n.paymentStatusLabel(context, st)
            return
        }
        // Example: after the third request (i = 2) it shows 6 seconds, then waits another 2 s.
        status.value = L10n.t(context, "pay_checking_secs", (i + 1) * (POLL_INTERVAL_MS / 1000))
        delay(POLL_INTERVAL_MS)
    }
    // All rounds ended without a final state; paid stays as it was and the pending message is
    // shown.
    status.value = L10n.t(context, "pay_pending")
}

/**
 * 按服务端刷新会员信息与次数；报告模式再查一次报告权益，服务端返回 unlocked 才算已支付。
 */
internal suspend fun refreshEntitlement(
    memberMode: Boolean,
    api: ApiClient,
    resumeMode: Boolean,
    taskId: String,
    onNeedLogin: () -> Unit,
    paid: MutableState<Boolean>,
    memberTier: MutableState<String>,
    memberExpire: MutableState<String>,
    memberBenefits: MutableState<JSONObject>,
    freeBenefits: MutableState<JSONObject>,
    legacyUnlimited: MutableState<Boolean>,
    remainingQuota: MutableState<Int>,
    quotaTotal: MutableState<Int>,
    quotaUsed: MutableState<Int>,
) {
    try {
        // Fetched in every scene; if it throws, the report check below is skipped as well.
        val m = api.memberCenter()
        memberTier.value = m.str("memberTier", "tier")
        memberExpire.value = m.str("memberExpire", "expireTime")
        // Missing objects become empty JSON, so benefit cells show dashes instead of failing.
        memberBenefits.value = m.optJSONObject("memberBenefits") ?: JSONObject()
        freeBenefits.value = m.optJSONObject("freeBenefits") ?: JSONObject()
        legacyUnlimited.value = m.optBoolean("legacyUnlimited", false)
        // Missing counts read as 0, which hides the quota panel outside member mode.
        remainingQuota.value = m.optInt("remainingQuota", 0)
        quotaTotal.value = m.optInt("quotaTotal", 0)
        quotaUsed.value = m.optInt("quotaUsed", 0)
        // Checked only in report mode, with a blank taskId passed as null; it only ever sets paid
        // to true, so a false answer leaves the current value.
        if (!memberMode && !resumeMode && api.reportEntitlement(taskId.ifBlank { null })) paid.value = true
    } catch (e: UnauthorizedException) {
        // Other errors are swallowed below and keep what is on screen.
        onNeedLogin()
    } catch (_: Exception) {
        // 刷新失败保留当前显示
    }
}

/** 重新拉取历史订单（前 20 条） */
internal suspend fun reloadHistory(
    api: ApiClient,
    onNeedLogin: () -> Unit,
    paid: MutableState<Boolean>,
    context: Context,
    history: MutableState<List<HistoryRow>>,
) {
    try {
        // The time uses paid_at when it is non-blank, otherwise created_at; a blank title falls
        // back to the localized name of the productId.
        history.value = api.paymentHistory().map { o ->
            HistoryRow(
                orderId = o.str("orderId"),
                title = o.str("title", "productName").ifBlank { L10n.payProductName(context, o.str("productId")) },
                amount = o.optDouble("amount", 0.0),
                status = o.str("status"),
                channel = o.str("paymentMethod", "channel"),
                time = shortTime(o.opt("paid_at").takeIf { o.str("paid_at").isNotBlank() } ?: o.opt("created_at")),
                canApplyInvoice = o.optBoolean("canApplyInvoice", false),
                invoiceStatus = o.str("invoiceStatus"),
                downloadUrl = o.str("invoiceUrl"),
            )
        }
    } catch (e: UnauthorizedException) {
        // Goes to login but keeps the rows already shown.
        onNeedLogin()
    } catch (_: Exception) {
        // 历史订单拉取失败不影响支付
    }
}
