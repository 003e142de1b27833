/*
 * Tests the orders list, invoice and refund flows for a user logged in through ApiClient in setUp.
 * Each test creates its order through the API with order() and, where the flow needs it, marks it
 * paid on the server before opening 我的订单. It then acts in the UI. Results are checked on screen,
 * through the API (myOrder, myInvoices) and in server.log, which records each request the server
 * received.
 */
package com.dalrovel.student.ui.orders

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.awaitToast
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    // Coroutines of the screens resume on the test (main) thread as on a device, where their toasts are shown.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private lateinit var api: ApiClient
    private val ctx get() = AppHarness.context
    private fun t(key: String) = L10n.t(ctx, key)

    @Before fun setUp() {
        server = AppHarness.startServer()
        api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(PHONE); api.loginByPhone(PHONE, server.smsCode(PHONE)!!) }
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    /** An order of the report, created the way the pay page creates it; it stays pending. */
    private fun order(): String = runBlocking { api.createUnifiedPayment() }.getString("orderId")

    private fun openOrders() {
        AppHarness.launch()
        tap(rule, t("tab_me"))
        tap(rule, "我的订单")
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end before tapping its rows
    }

    @Test fun cancellingAPendingOrderShowsItCancelledUnderClosed() {
        val id = order()
        openOrders()
        // Order ids are matched as substrings because the row shows the id inside a longer text.
        awaitText(rule, id, substring = true)
        tap(rule, "取消订单")
        tap(rule, "确定")
        awaitText(rule, "已取消")
        // The status read back through the API shows that the cancel reached the server, not just
        // the screen.
        assertEquals("cancelled", runBlocking { api.myOrder(id) }.getString("status"))
        tap(rule, "待支付") // a tab without it first, so the closed tab's list is seen to load
        AppHarness.awaitGone(rule, id, substring = true)
        tap(rule, "已关闭")
        awaitText(rule, id, substring = true)
        // The cancelled order under 已关闭 no longer offers 取消订单.
        assertTrue(rule.onAllNodesWithText("取消订单").fetchSemanticsNodes().isEmpty())
    }

    @Test fun invoiceWithMalformedTaxNumberIsRefusedBeforeAnyRequestAndAGoodOneIsListed() {
        // A space in the order's title reaches the invoice page as a space, not a '+'.
        server.table("products").first { it.optString("productId") == "recommend_report" }.put("productName", "高考志愿 深度报告")
        val id = order()
        // The order is marked paid on the server before the list opens, so the list loads it
        // already paid.
        server.markOrderPaid(id)
        openOrders()
        awaitText(rule, id, substring = true)
        tap(rule, "申请发票")
        awaitText(rule, t("pay_invoice_enterprise"))
        rule.mainClock.advanceTimeBy(1_000) // past the transition, where the list's row still shows the title
        awaitText(rule, "高考志愿 深度报告")
        rule.onAllNodes(isSelectable())[1].performClick() // the radio beside 企业
        awaitText(rule, t("pay_invoice_tax"))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("测试科技有限公司")
        // 12345 is a malformed tax number: submitting must show the format error and send no
        // invoice/apply request.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("12345")
        tap(rule, t("pay_submit"))
        awaitText(rule, "纳税人识别号格式不正确")
        assertTrue(server.log.none { it.contains("invoice/apply") })

        // The text is replaced, not typed, so the field holds only the 18-character number and not
        // 12345 in front of it.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("91110000MA01ABCD3X")
        tap(rule, t("pay_submit"))
        tap(rule, "发票管理")
        awaitText(rule, "我的发票")
        awaitText(rule, "测试科技有限公司")
        // Exactly one apply request: the refused submit sent none and the good one sent one.
        assertEquals(1, server.log.count { it.contains("invoice/apply") })
        // single() also fails if the server lists more than one invoice for this user.
        assertEquals("测试科技有限公司", runBlocking { api.myInvoices() }.single().getString("title"))
    }

    @Test fun refundAskedFromTheDetailPageIsPendingAndWithdrawingItLeavesItWithdrawn() {
        val id = order()
        server.markOrderPaid(id)
        openOrders()
        tap(rule, id, substring = true)
        tap(rule, "申请退款")
        tap(rule, "提交申请")
        // Submitting with no reason picked shows a toast, and nothing is sent.
        awaitToast(rule, "请选择退款原因")
        awaitText(rule, "不想要了") // the server's reasons, in place of the built-in ones
        rule.onAllNodes(isSelectable())[0].performClick()
        // abc is neither a phone number nor an email, so this submit is refused by the form too.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("abc")
        tap(rule, "提交申请")
        awaitToast(rule, "联系方式格式不正确，请填写手机号或邮箱")
        assertTrue(server.log.none { it.startsWith("POST /payment/my/refund-requests") })

        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(PHONE)
        tap(rule, "提交申请")
        awaitText(rule, "退款申请")
        awaitText(rule, "pending")
        // The pending status is checked both on the detail page and in the order's refundRequest
        // read from the server.
        assertEquals("pending", runBlocking { api.myOrder(id) }.getJSONObject("refundRequest").getString("status"))
        tap(rule, "撤回退款申请")
        tap(rule, "确定")
        awaitText(rule, "withdrawn")
        // After withdrawing, the same refundRequest reads withdrawn, so the withdrawal was stored
        // on the server.
        assertEquals("withdrawn", runBlocking { api.myOrder(id) }.getJSONObject("refundRequest").getString("status"))
    }

    private companion object { const val PHONE = "13800138002" }
}
