package com.dalrovel.student.ui.payment

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    // Coroutines of the screens resume on the test (main) thread as on a device.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private lateinit var api: ApiClient
    private val ctx get() = AppHarness.context
    private fun t(key: String, vararg a: Any) = L10n.t(ctx, key, *a)

    @Before fun setUp() {
        server = AppHarness.startServer()
        api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(PHONE); api.loginByPhone(PHONE, server.smsCode(PHONE)!!) }
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    private fun buyReport(): String {
        AppHarness.launch()
        tap(rule, t("tab_me"))
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end before tapping an entry
        tap(rule, "解锁报告更省")
        tap(rule, t("pay_btn_wx", "¥29.90"))
        // The 2-second count shows that the page is checking, and the order read next must already
        // exist.
        awaitText(rule, t("pay_checking_secs", 2))
        val orders = runBlocking { api.myOrders(null, 1) }.getJSONArray("list")
        // Exactly one order: the pay button made one, and nothing else in the test creates orders.
        assertEquals(1, orders.length())
        return orders.getJSONObject(0).getString("orderId")
    }

    @Test fun reportPurchaseCreatesAnOrderThatStaysUnpaidAndLocked() {
        val orderId = buyReport()
        // Reaching the 4-second count shows that checks kept running without finding a payment.
        awaitText(rule, t("pay_checking_secs", 4))
        assertEquals("pending", runBlocking { api.paymentStatus(orderId) }.getString("status"))
        assertFalse(runBlocking { api.reportEntitlement() })
        assertTrue(rule.onAllNodesWithText(t("pay_success")).fetchSemanticsNodes().isEmpty())
        // No payment/mock request: the app did not settle the order by itself.
        assertTrue(server.log.none { it.contains("payment/mock") })
    }

    @Test fun orderMarkedPaidByTheServerUnlocksTheReport() {
        val orderId = buyReport()
        // Payment happens only on the server side here, and the page shows pay_success once its
        // checking sees the paid status.
        server.markOrderPaid(orderId)
        awaitText(rule, t("pay_success"))
        assertTrue(runBlocking { api.reportEntitlement() })
    }

    private companion object { const val PHONE = "13800138001" }
}
