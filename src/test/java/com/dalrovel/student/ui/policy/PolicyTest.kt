package com.dalrovel.student.ui.policy

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.AppHarness.tapBelow
import com.dalrovel.student.MainActivity
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The policy library and the two pages it leads to on 我的: study boost and the personal knowledge base. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    // Coroutines of the screens resume on the test (main) thread as on a device, where their toasts are shown.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context

    @Before fun setUp() {
        server = AppHarness.startServer()
        val api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(PHONE); api.loginByPhone(PHONE, server.smsCode(PHONE)!!) }
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    private fun openFromMe(entry: String): ActivityScenario<MainActivity> {
        val scenario = AppHarness.launch()
        tap(rule, L10n.t(ctx, "tab_me"))
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end before tapping an entry
        tapBelow(rule, entry)
        rule.mainClock.advanceTimeBy(1_000)
        return scenario
    }

    /** Swipes the page up until [text] is on screen (我的 is longer than the test screen), then taps it. */
    private fun gone(text: String) {
        var waits = 0
        while (rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) {
            check(waits++ < 50) { "\"$text\" stayed" }
            rule.mainClock.advanceTimeBy(200); Thread.sleep(20)
        }
    }

    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]

    @Test fun policyFilteredByProvinceOpensItsDetail() {
        openFromMe("政策")
        awaitText(rule, GUANGDONG)
        tap(rule, "全部省份")
        awaitText(rule, "海南")
        rule.onAllNodesWithText("河南").onLast().performClick() // the menu item (list tags come first)
        gone(GUANGDONG)
        awaitText(rule, HENAN)
        assertTrue(server.log.any { it.contains("province=%E6%B2%B3%E5%8D%97") })
        tap(rule, HENAN)
        awaitText(rule, "来源：", substring = true) // only the detail page shows its source line
        assertTrue(server.log.any { it.contains("policy-lib/detail/p1") })
    }

    @Test fun studyPlanFor60MinutesShowsTasksAndATickedTaskStaysTickedAfterReopening() {
        val scenario = openFromMe("学习提升")
        awaitText(rule, "保存并诊断")
        field(0).performTextInput("高二上期中")
        field(2).performTextInput("90")   // 语文
        field(6).performTextInput("80")   // 数学
        field(10).performTextInput("120") // 英语
        tap(rule, "保存并诊断")
        tap(rule, "60")
        tap(rule, "生成本周计划")
        awaitText(rule, "本周完成 0/", substring = true)
        // The first task is today's (the plan starts today); later days cannot be ticked.
        rule.onAllNodes(hasClickAction() and hasText("分钟", substring = true))[0].performClick()
        awaitText(rule, "本周完成 1/", substring = true)

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(1_000)
        tapBelow(rule, "学习提升")
        awaitText(rule, "本周完成 1/", substring = true)
    }

    @Test fun knowledgeNoteAddedIsFoundBySearch() {
        openFromMe("个人知识库")
        awaitText(rule, "条目 0", substring = true)
        for (note in listOf("想去南方读计算机", "喜欢海边的城市")) {
            field(0).performTextInput(note)
            tap(rule, "写入我的知识库")
            awaitText(rule, note, substring = true)
        }
        awaitText(rule, "条目 2", substring = true)
        field(1).performTextInput("计算机")
        tap(rule, "搜索")
        gone("喜欢海边的城市")
        awaitText(rule, "想去南方读计算机", substring = true)
    }

    private companion object {
        const val PHONE = "13800138003"
        const val HENAN = "河南省深化普通高校考试招生综合改革实施方案"
        const val GUANGDONG = "广东省本科批次平行志愿投档规则"
    }
}
