package com.dalrovel.student.ui.journey

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.AppHarness.tapBelow
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyRouteBus
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The K-12 journey report: generated from the stage match flow, locked until paid, then listed in full. */
@RunWith(RobolectricTestRunner::class)
class JourneyReportTest {
    // Not a StandardTestDispatcher rule: its interceptor stays in the effect context, so the match flow's
    // withContext(Dispatchers.Main) would navigate from an IO thread.
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private lateinit var api: ApiClient
    private val ctx get() = AppHarness.context
    private fun t(key: String, vararg a: Any) = L10n.t(ctx, key, *a)

    @Before fun setUp() {
        NotifyRouteBus.consume()
        server = AppHarness.startServer()
        api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(PHONE); api.loginByPhone(PHONE, server.smsCode(PHONE)!!) }
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    @Test fun seniorMatchReportShowsItsFreeSchoolUntilPaidThenAllSchools() {
        AppHarness.launch()
        tapBelow(rule, "初升高")
        tap(rule, "河南")
        tap(rule, "郑州")
        tap(rule, L10n.tz(ctx, "下一步"))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("660")
        tap(rule, L10n.tz(ctx, "开始匹配"))
        tapBelow(rule, t("guide_gen_formal") + " · ¥19.9")
        awaitText(rule, t("pay_btn_wx", "¥19.90"))
        // The payment page asks about the task's entitlement: its id is in that request.
        repeat(50) { if (server.log.none { "taskId=JR_" in it }) { rule.mainClock.advanceTimeBy(200); Thread.sleep(20) } }
        // Unpaid, as a report notification opens it: the first school, the locked count and the unlock button.
        NotifyRouteBus.post("report:" + Regex("JR_\\d+").find(server.log.joinToString())!!.value)
        awaitText(rule, t("report_more_locked", 1))
        awaitText(rule, "郑州外国语中学")
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end: the match page lists every school
        assertTrue(rule.onAllNodesWithText("郑州第九中学").fetchSemanticsNodes().isEmpty())
        tap(rule, L10n.tz(ctx, "去解锁 ›"))
        tap(rule, t("pay_btn_wx", "¥19.90"))
        awaitText(rule, t("pay_checking_secs", 0).substringBefore("（"), substring = true)
        server.markOrderPaid(runBlocking { api.myOrders(null, 1) }.getJSONArray("list").getJSONObject(0).getString("orderId"))
        tap(rule, t("pay_view_full"))
        awaitText(rule, "郑州第九中学")
        awaitText(rule, "郑州外国语中学")
        assertTrue(rule.onAllNodesWithText(t("report_more_locked", 1)).fetchSemanticsNodes().isEmpty())
    }

    private companion object { const val PHONE = "13800138002" }
}
