package com.dalrovel.student.ui.interest

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterestTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private fun tz(s: String) = L10n.tz(ctx, s)

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    private fun answerUntilReport(option: String = tz("比较像")) {
        while (rule.onAllNodes(hasText(tz("测评报告"), substring = true)).fetchSemanticsNodes().isEmpty()) {
            tap(rule, option)
        }
    }

    /** A stage test left midway resumes at the saved question; answered through it gives its report; a second report compares with the first. */
    @Test fun draftResumesWhereItStoppedAndTwoReportsCompare() {
        AppHarness.passGates("junior")
        AppHarness.launch()
        tap(rule, tz("去测评"))
        val card = tz("小学探索") + " · " + tz("6-12岁")
        tap(rule, card)
        repeat(3) { tap(rule, tz("比较像")) }
        awaitText(rule, "4/12", substring = true)
        tap(rule, tz("退出并保存进度"))
        tap(rule, tz("{0} · 已答到第 {1} 题").replace("{0}", InterestEngine.stageName("primary")).replace("{1}", "4"))
        awaitText(rule, "4/12", substring = true)
        answerUntilReport()
        tap(rule, tz("返回"))
        tap(rule, card)
        answerUntilReport()
        tap(rule, tz("返回"))
        // The history button sits below the test cards, past the bottom of the screen.
        awaitText(rule, tz("测评历史与对比"))
        rule.onAllNodes(hasScrollAction())[0].performTouchInput { swipeUp(durationMillis = 300) }
        rule.mainClock.advanceTimeBy(1000)
        tap(rule, tz("测评历史与对比"))
        awaitText(rule, tz("最近两次对比（新 − 旧）"))
    }

    /** The senior Holland test answered 喜欢 / 符合 throughout scores its leading dimension at the full 100. */
    @Test fun seniorTestAllAgreedScoresFullMarks() {
        AppHarness.passGates("junior")
        AppHarness.launch()
        tap(rule, tz("去测评"))
        tap(rule, tz("高中职业兴趣") + " · " + tz("15-18岁"))
        answerUntilReport(tz("喜欢 / 符合"))
        awaitText(rule, tz("主导优势：{0}（{1}）").replace("{0}", "实用型").replace("{1}", "100"))
    }
}
