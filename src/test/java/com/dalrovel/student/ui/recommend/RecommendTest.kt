package com.dalrovel.student.ui.recommend

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.MainActivity
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gaokao recommendation flow, its report (locked until paid, section rewrite) and my reports. */
@RunWith(RobolectricTestRunner::class)
class RecommendTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private lateinit var api: ApiClient
    private val ctx get() = AppHarness.context
    private val next get() = L10n.t(ctx, "common_next")

    @Before fun setUp() {
        server = AppHarness.startServer()
        api = ApiClient(ctx, TokenStore(ctx))
        runBlocking {
            api.sendPhoneCode("13800138000")
            api.loginByPhone("13800138000", server.smsCode("13800138000")!!)
        }
        AppHarness.passGates()
    }
    @After fun tearDown() { server.close() }

    /** From home: 高考志愿, 河南, 物理类 with 化学 and 生物, then [score] at the score step. */
    private fun fillUpToScore(score: String): ActivityScenario<MainActivity> {
        val scenario = AppHarness.launch()
        tap(rule, "高考志愿")
        tap(rule, "河南")
        tap(rule, next)
        tap(rule, "物理类")
        tap(rule, "化学")
        tap(rule, "生物")
        tap(rule, next)
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(score)
        rule.mainClock.advanceTimeBy(600)
        return scenario
    }

    /** The task the app last polled. */
    private fun taskId() = server.log.last { it.startsWith("GET /student/recommend/progress/") }.substringAfter("progress/").substringBefore(" ")

    /** A paid order for the report (only a test pays: through the stand-in's markOrderPaid). */
    private fun payForReport() = server.markOrderPaid(runBlocking { api.createUnifiedPayment(taskId = taskId()) }.getString("orderId"))

    /** Fills the form with 620, runs the analysis to its end and opens the report (paid first if [paid]). */
    private fun submitAndOpenReport(paid: Boolean = false): ActivityScenario<MainActivity> {
        val scenario = fillUpToScore("620")
        tap(rule, next)
        tap(rule, "开始 AI 分析")
        awaitText(rule, "冲稳保方案已就绪", substring = true)
        if (paid) payForReport()
        tap(rule, "查看报告")
        return scenario
    }

    /**
     * A dialog's window is laid out by the main looper's frames, which run on Robolectric's clock,
     * not on the Compose clock awaitText drives: advance both until the dialog has settled.
     */
    private fun settleDialog() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.mainClock.advanceTimeBy(100)
    }

    @Test fun scoreAboveTheProvincesFullMarkIsRefused() {
        // The score field takes no more than 河南's full mark: 751 becomes 750.
        fillUpToScore("751")
        awaitText(rule, "750")
        // A score the check refuses (none here) keeps the form on its score step, with nothing sent.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
        tap(rule, next)
        awaitText(rule, "高考总分（满分750）")
        awaitText(rule, "3 / 4")
        assertFalse(server.log.any { it.contains("recommend/submit") })
    }

    /** Leaves the app and comes back, as around a payment app: the report checks its entitlement on resume. */
    private fun leaveAndReturn(scenario: ActivityScenario<MainActivity>) {
        val checks = server.log.count { it.startsWith("GET /payment/unified/entitlement") }
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        while (server.log.count { it.startsWith("GET /payment/unified/entitlement") } == checks) {
            rule.mainClock.advanceTimeBy(200)
            Thread.sleep(20)
        }
        rule.mainClock.advanceTimeBy(1000)
    }

    @Test fun submittedFormPollsToDoneAndTheReportStaysLockedUntilPaid() {
        val scenario = submitAndOpenReport()
        awaitText(rule, "免费预览")
        awaitText(rule, "去解锁 ›")
        assertTrue(server.log.any { it.startsWith("GET /student/recommend/result/") })
        // Back from the payment app unpaid: still locked.
        leaveAndReturn(scenario)
        awaitText(rule, "去解锁 ›")
        assertTrue(rule.onAllNodesWithText("完整报告").fetchSemanticsNodes().isEmpty())
        // Paid: the server's entitlement unlocks the full report.
        payForReport()
        leaveAndReturn(scenario)
        awaitText(rule, "完整报告")
    }

    @Test fun sectionRewriteLowersTheRemainingCount() {
        submitAndOpenReport(paid = true)
        awaitText(rule, "完整报告")
        awaitText(rule, "剩余 3 次", substring = true)
        tap(rule, "AI 重写")
        settleDialog()
        tap(rule, "开始重写（剩余 3 次）")
        awaitText(rule, "剩余 2 次", substring = true)
        assertTrue(server.log.any { it.startsWith("POST /student/recommend/section/regenerate") })
    }

    @Test fun myReportsListsTheReportAndReopensIt() {
        runBlocking {
            val taskId = api.submitRecommend(JSONObject().put("province", "河南省").put("totalScore", 620).put("subjectTrack", "物理类")).getString("taskId")
            repeat(3) { api.recommendProgress(taskId) }
        }
        AppHarness.launch()
        tap(rule, L10n.t(ctx, "tab_me"))
        rule.mainClock.advanceTimeBy(1500)
        tap(rule, "我的报告")
        awaitText(rule, "我的志愿报告库")
        tap(rule, "河南 620 分志愿方案")
        awaitText(rule, "免费预览")
    }
}
