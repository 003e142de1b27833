/*
 * Shows the signed-in user's orders as a paged list filtered by status tab, with action buttons on
 * each order, a cancel confirmation and support entry points. All screen state is remembered
 * Compose state inside OrdersScreen, and the local suspend function load either replaces the rows
 * with page 1 or appends the next page from ApiClient.myOrders. Three LaunchedEffects call load: a
 * tab change, a later resume count, and the list scrolling near its end while more rows remain.
 * OrderCard draws one JSONObject row and works out from its status and flags which buttons to
 * show. Its clicks go back as callbacks that OrdersScreen turns into routes for onNavigate or into
 * the cancel dialog.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.recommend.rememberResumeCount
import com.dalrovel.student.ui.theme.GlassChip
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTab
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Each pair is a status key and a label; the key is compared with the tab state, and the empty key
 * is sent as null so the request has no status filter, while labels go through L10n.tz only when
 * drawn.
 */
private val ORDER_TABS = listOf(
    "" to "全部",
    "pending" to "待支付",
    "paid" to "已支付",
    "refunded" to "已退款",
    "closed" to "已关闭",
)

/** 订单列表固定 10 条/页 */
private const val PAGE_SIZE = 10

/**
 * Any request that throws UnauthorizedException calls onNeedLogin instead of setting the error
 * text.
 */
@Composable
fun OrdersScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onNeedLogin: () -> Unit,
    /** 页面跳转（payment/invoices/ai） */
    onNavigate: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as the empty key, so the screen opens on the first tab with no status filter.
    var tab by remember { mutableStateOf("") }
    var rows by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Server-reported count; rows.size below this value is what allows another page to be fetched
    // and the hint to read as more-to-load.
    var total by remember { mutableIntStateOf(0) }
    // Last page that loaded successfully; it changes only after a successful response, so a failed
    // append retries the same next page.
    var page by remember { mutableIntStateOf(1) }
    var loading by remember { mutableStateOf(false) }
    // The tab whose load is currently running.
    var loadingTab by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // 取消订单二次确认
    var confirmCancel by remember { mutableStateOf<String?>(null) }
    // 底部“联系我们”弹层
    var showSupport by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    /** reset=true 从第 1 页重载；否则追加加载下一页 */
    suspend fun load(reset: Boolean) {
        // A call made while another load for the same tab is running returns at once and does not
        // queue, so the caller must trigger it again later.
        val t = tab
        // The guard only blocks a second load for the same tab, so switching tabs mid-request
        // starts a new load at once, and the older result is dropped by the tab check after the
        // call.
        if (loading && loadingTab == t) return
        loading = true
        loadingTab = t
        error = ""
        // With page 2 loaded, an append asks for page 3, while a reset always asks for page 1
        // whatever page holds.
        val next = if (reset) 1 else page + 1
        try {
            val d = api.myOrders(t.ifBlank { null }, next, PAGE_SIZE)
            // If the tab changed while the request ran, the response is ignored; the finally block
            // still runs but clears loading only if no newer load has taken over loadingTab.
            if (t != tab) return
            val arr = d.optJSONArray("list")
            // A missing list gives no rows, and entries that are not objects are skipped rather
            // than failing the page.
            val list = if (arr == null) emptyList()
                       else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            // Without a total field the count falls back to this page's size: a first page of 10
            // rows with no total gives total 10, so rows.size >= total and no further page is
            // requested.
            total = d.optInt("total", list.size)
            // Building a new list, not changing the old one, is what makes the state write visible
            // to Compose.
            rows = if (reset) list else rows + list
            page = next
        } catch (_: UnauthorizedException) {
            onNeedLogin()
        } catch (e: Exception) {
            // Errors from a superseded tab are discarded so they never show under the newly chosen
            // tab.
            if (t == tab) error = e.message ?: L10n.tz(context, "查询失败，请重试")
        } finally {
            // Only the load that still owns loadingTab may clear the flag, so an older load
            // finishing late cannot hide the spinner of the current one.
            if (t == loadingTab) loading = false
        }
    }

    // Keyed on tab, so it runs on first composition and again after every tab switch, always from
    // page 1.
    LaunchedEffect(tab) { load(reset = true) }          // 切 tab：page=1 重载
    // 页面恢复时从第 1 页刷新
    val resume = rememberResumeCount()
    // Only resume counts above 1 reload; lower values do nothing here, leaving the first load to
    // the tab effect above.
    LaunchedEffect(resume) {
        if (resume > 1) load(reset = true)
    }

    // 触底滚动加载下一页
    val reachEnd by remember {
        derivedStateOf {
            // The list always ends with a status item and a footer item, so with 10 rows
            // totalItemsCount is 12 and reachEnd becomes true once index 10 or later is visible;
            // derivedStateOf limits updates to changes in this boolean.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 2
        }
    }
    // rows.size is a key so that after an append that still leaves the end on screen, the effect
    // runs again and fetches the next page.
    LaunchedEffect(reachEnd, rows.size) {
        if (reachEnd && rows.isNotEmpty() && rows.size < total && !loading) {
            load(reset = false)
        }
    }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(L10n.tz(context, "我的订单"), onBack = onBack, actions = {
                // 顶部帮助入口
                SupportAction(onNavigate, context)
            })

            // 状态 Tab（玻璃分段选择）
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping the tab that is already selected writes nothing, so it does not restart
                // the tab effect or reload.
                ORDER_TABS.forEach { (key, label) ->
                    GlassTab(
                        selected = tab == key,
                        text = L10n.tz(context, label),
                        onClick = { if (tab != key) tab = key },
                    )
                }
            }

            LazyColumn(
                Modifier.fillMaxSize().tabBarScrollClearance(), state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Lazy list keys must be unique; rows without an orderId fall back to the
                // JSONObject's hashCode.
                items(rows, key = { str(it, "orderId").ifBlank { it.hashCode().toString() } }) { row ->
                    OrderCard(
                        row = row,
                        onClick = { onNavigate(orderDetailRoute(str(row, "orderId"))) },
                        onPay = { onNavigate(buyAgainRoute(row)) },          // 继续支付/再次购买：去付款页
                        onCancel = { confirmCancel = row.optString("orderId") },
                        onApplyInvoice = {                                   // 申请发票
                            onNavigate(invoiceApplyRoute(str(row, "orderId"), row.optDouble("amount", 0.0), str(row, "title")))
                        },
                        onViewInvoice = { onNavigate("invoices") },  // 查看发票
                    )
                }
                // The status item shows one state in this order of precedence: error text,
                // spinner, empty message, then the count or load-more hint.
                item {
                    if (error.isNotEmpty()) {
                        // 点击重试
                        Text(error, color = GlassTokens.danger, fontSize = 12.sp,
                            modifier = Modifier.fillMaxWidth().clickable { scope.launch { load(reset = true) } },
                            textAlign = TextAlign.Center)
                    } else if (loading) {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(28.dp),
                                color = GlassTokens.primary)
                        }
                    } else if (rows.isEmpty()) {
                        Column(Modifier.fillMaxWidth().padding(top = 80.dp),
                            horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(L10n.tz(context, "暂无订单"), color = GlassTokens.text3, fontSize = 12.sp)
                        }
                    } else {
                        // Once every order is in rows the total is shown; otherwise the hint
                        // invites scrolling, which the reachEnd effect turns into a load.
                        Text(
                            if (rows.size >= total) L10n.tz(context, "共 {0} 条", total)
                            else L10n.tz(context, "上拉加载更多"),
                            color = GlassTokens.text3, fontSize = 11.sp,
                            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                        )
                    }
                }
                // 订单列表最底部：双入口
                item {
                    // The footer is always the last list item, so it counts in the reachEnd index
                    // arithmetic above.
                    Column(
                        Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            L10n.tz(context, "如有任何问题，请联系我们"), color = GlassTokens.text3,
                            fontSize = 12.sp, textAlign = TextAlign.Center,
                        )
                        Row(
                            Modifier.padding(top = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 公众号
                            Row(
                                Modifier.clip(RoundedCornerShape(999.dp))
                                    .background(GlassTokens.success).clickable { showSupport = true }
                                    .padding(horizontal = 16.dp, vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The null content description leaves the icon out of
                                // accessibility output; the text beside it carries the meaning.
                                Icon(Icons.Rounded.Forum, null, tint = Color.White,
                                    modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(6.dp))
                                Text(L10n.tz(context, "公众号"), color = Color.White,
                                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                            // 反馈留言
                            Row(
                                Modifier.clip(RoundedCornerShape(999.dp))
                                    .background(GlassTokens.line2)
                                    .clickable { onNavigate("ai") }
                                    .padding(horizontal = 14.dp, vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Rounded.ChatBubbleOutline, null,
                                    tint = GlassTokens.primary, modifier = Modifier.size(12.dp))
                                Spacer(Modifier.width(6.dp))
                                Text(L10n.tz(context, "反馈留言"), color = GlassTokens.primary,
                                    fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }

    // 取消订单二次确认弹层
    confirmCancel?.let { cancelId ->
        ConfirmDialog(L10n.tz(context, "确定要取消该订单吗？"),
            onConfirm = {
                scope.launch {
                    // After a successful cancel the list reloads from page 1; if a load for the
                    // same tab is still running, this reload returns at once without refreshing.
                    try { api.cancelMyOrder(cancelId); load(reset = true) }
                    catch (_: UnauthorizedException) { onNeedLogin() }
                    catch (e: Exception) {
                        // Unlike errors inside load, this message is set without a tab check, so
                        // it shows under whichever tab is current.
                        error = e.message ?: L10n.tz(context, "操作失败，请重试")
                    }
                }
            },
            onDismiss = { confirmCancel = null })
    }

    // 底部“联系我们”弹层
    if (showSupport) {
        // The dialog stays while showSupport is true, and only its onDismiss sets it back to
        // false.
        SupportDialog(onDismiss = { showSupport = false })
    }
}

// ───────────────────────── 单条订单卡 ─────

@Composable
private fun OrderCard(
    row: JSONObject,
    onClick: () -> Unit,
    onPay: () -> Unit,
    onCancel: () -> Unit,
    onApplyInvoice: () -> Unit,
    onViewInvoice: () -> Unit,
) {
    val context = LocalContext.current
    // Status is lowercased so the fixed lowercase comparisons below match whatever case the server
    // sends.
    val status = str(row, "status").lowercase()
    val invStatus = str(row, "invoiceStatus")
    // A blank label means the order has no invoice state to show, which hides both the invoice
    // chip and the view button.
    val invLabel = orderInvoiceLabel(invStatus)

    GlassPanel(onClick = onClick) {
        // 标题行 + 状态徽章：标题只占剩余空间，长标题省略号
        Row(verticalAlignment = Alignment.CenterVertically) {
            // When the title is blank the productId is shown instead, still passed through
            // L10n.tz.
            Text(
                L10n.tz(context, str(row, "title").ifBlank { str(row, "productId") }),
                color = GlassTokens.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Padding on an empty Spacer gives it an 8dp width as a gap between the title and the
            // chip.
            Spacer(Modifier.padding(4.dp))
            GlassChip(L10n.tz(context, orderStatusLabel(status)), orderStatusColor(status))
        }
        Spacer(Modifier.height(6.dp))
        // 订单号单独一行省略号，避免单行过长把“状态”挤换行
        Text(
            L10n.tz(context, "订单号") + " " + str(row, "orderId"),
            color = GlassTokens.text3, fontSize = 11.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Bottom alignment keeps the amount level with the last line of the left column, however
        // many chips that column holds.
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.Bottom) {
            // Only paid orders try paid_at; every other status always shows created_at, and a
            // missing paid_at falls back to it through the elvis.
            Column(Modifier.weight(1f)) {
                // 已支付优先显示支付时间，缺失时退回创建时间
                Text(
                    "${L10n.tz(context, channelLabel(str(row, "channel")))} · ${shortTime(row.opt("paid_at").takeIf { status == "paid" } ?: row.opt("created_at"))}",
                    color = GlassTokens.text2, fontSize = 12.sp,
                )
                // 待支付显示自动关闭时间
                if (status == "pending" && str(row, "expireTime").isNotBlank()) {
                    // Shown only for pending orders that carry a non-blank expireTime.
                    Text(
                        L10n.tz(context, "{0} 自动关闭", shortTime(row.opt("expireTime"))),
                        color = GlassTokens.pending, fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                // 发票徽章
                if (invLabel.isNotBlank()) {
                    GlassChip(L10n.tz(context, invLabel), invoiceStatusColor(invStatus),
                        modifier = Modifier.padding(top = 6.dp))
                }
                // 退款申请徽章
                val req = row.refundRequest()
                // The chip reads req with !!, so it is built only when refundChipVisible returned
                // true for this request.
                if (refundChipVisible(req)) {
                    GlassChip(
                        L10n.tz(context, "退款申请") + " · " + L10n.tz(context, str(req!!, "statusLabel")),
                        refundStatusColor(str(req, "status")),
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
            // A missing amount is shown as 0.0 rather than hiding the price.
            Text(money(row.optDouble("amount", 0.0)), color = GlassTokens.text,
                fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
        // Pay and cancel need a pending status; their flags default to true, so the server hides
        // them only by sending false, whereas canApplyInvoice defaults to false.
        val canPay = status == "pending" && row.optBoolean("canPay", true)
        val canCancel = status == "pending" && row.optBoolean("canCancel", true)
        val canApply = row.optBoolean("canApplyInvoice", false)
        // The invoice view is offered for any invoice state except cancelled, compared without
        // regard to case.
        val canView = invLabel.isNotBlank() && !invStatus.equals("cancelled", ignoreCase = true)
        // 已关闭/已取消/已退款/失败的订单可再次购买
        val canRepeat = status == "closed" || status == "cancelled" ||
            status == "refunded" || status == "failed"
        // The whole button row is left out when no action applies, so cards without actions carry
        // no extra top padding.
        if (canPay || canCancel || canApply || canView || canRepeat) {
            Row(Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically) {
                // Buttons are packed toward the end, so the order here puts the primary pay button
                // rightmost and cancel leftmost.
                if (canCancel) GlassGhostButton(
                    L10n.tz(context, "取消订单"), onCancel, contentColor = GlassTokens.text2, height = 34.dp)
                if (canView) GlassGhostButton(
                    L10n.tz(context, "查看发票"), onViewInvoice, height = 34.dp)
                if (canApply) GlassGhostButton(
                    L10n.tz(context, "申请发票"), onApplyInvoice, height = 34.dp)
                // canRepeat and canPay depend on different statuses, so at most one of these two
                // onPay buttons appears.
                if (canRepeat) GlassGhostButton(
                    L10n.tz(context, "再次购买"), onPay, height = 34.dp)
                if (canPay) GlassPrimaryButton(
                    L10n.tz(context, "继续支付"), onPay, height = 34.dp)
            }
        }
    }
}

/** 顶部入口：发票管理 */
@Composable
private fun RowScope.SupportAction(onNavigate: (String) -> Unit, context: Context) {
    // Navigates to the invoices route; the RowScope receiver means it can only be called inside a
    // Row scope such as the top bar's actions slot.
    TextButton(onClick = { onNavigate("invoices") }) { InvoiceManageLabel(context) }
}
