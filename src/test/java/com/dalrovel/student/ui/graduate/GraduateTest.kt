package com.dalrovel.student.ui.graduate

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.MainActivity
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Graduate planning (考研读博) and graduate data, driven from home through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GraduateTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    /** Logs a user in, opens home at the university stage and enters 考研读博, past its guide. */
    private fun openGraduate(): ActivityScenario<MainActivity> {
        runBlocking {
            val api = ApiClient(ctx, TokenStore(ctx))
            api.sendPhoneCode("13800138000")
            api.loginByPhone("13800138000", server.smsCode("13800138000")!!)
        }
        AppHarness.passGates("univ")
        val scenario = AppHarness.launch()
        tap(rule, "考研读博")
        tap(rule, "跳过")
        return scenario
    }

    private fun type(index: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[index].performTextInput(text)
        rule.mainClock.advanceTimeBy(600)
    }

    @Test fun submitWithEducationEmptyIsRefusedBeforeAnyRequest() {
        openGraduate()
        tap(rule, "生成规划报告")
        awaitText(rule, "请填写本科院校和本科专业")
        assertFalse(server.log.any { it.contains("graduate/report") })
    }

    @Test fun submittedPlanPollsToDoneAndShowsTheServersChoices() {
        openGraduate()
        tap(rule, "下一步")
        type(0, "北方")
        tap(rule, "北方理工大学")
        type(1, "计算机科学与技术")
        tap(rule, "生成规划报告")
        awaitText(rule, "规划报告已生成")
        awaitText(rule, "为你匹配 2 个目标项目")
        awaitText(rule, "2024 年复试线 345 分")
        awaitText(rule, "2024 年复试线 320 分")
        assertTrue(server.log.any { it.startsWith("POST /student/graduate/report") })
        assertTrue(server.log.any { it.startsWith("GET /student/graduate/progress/") })
    }

    @Test fun draftSavedMidFormResumesWithItsFields() {
        val scenario = openGraduate()
        tap(rule, "下一步")
        type(1, "软件工程")
        awaitText(rule, "我的草稿")
        // Back to home (a tap lands only once the transition is over), then in again.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(2000)
        tap(rule, "考研读博")
        awaitText(rule, "正在编辑")
        awaitText(rule, "软件工程")
    }

    @Test fun graduateDataPagesThroughResults() {
        // 24 more lines of one school: with the seed's 3 that is 27, two pages of 20.
        repeat(24) { i ->
            server.table("graduateLines").add(JSONObject().put("schoolName", "北方理工大学").put("majorName", "专业$i").put("majorCode", "0812%02d".format(i))
                .put("degreeType", "学硕").put("studyMode", "全日制").put("year", 2024).put("total", 300 + i).put("planCount", 10))
        }
        openGraduate()
        tap(rule, "复试分数线")
        type(0, "北方理工")
        // The card is titled 查询 too; the button is the second node.
        rule.onAllNodesWithText("查询")[1].performClick()
        awaitText(rule, "27")
        assertEquals(20, rule.onAllNodesWithText("历年趋势 ›").fetchSemanticsNodes().size)
        // 20 rows push the button below the test screen's edge, where a touch lands on nothing.
        rule.onAllNodesWithText("加载更多")[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.mainClock.advanceTimeBy(600)
        awaitText(rule, "专业23 081223", substring = true)
        assertEquals(27, rule.onAllNodesWithText("历年趋势 ›").fetchSemanticsNodes().size)
        assertTrue(server.log.any { it.contains("retest/list") && it.contains("page=2") })
    }

    @Test fun switchingTabWhileASearchRunsSearchesTheNewTab() {
        openGraduate()
        tap(rule, "复试分数线")
        type(0, "北方理工")
        // Holding the server's lock keeps the retest search in flight while the tab changes.
        synchronized(server) {
            rule.onAllNodesWithText("查询")[1].performClick()
            rule.mainClock.advanceTimeBy(600)
            tap(rule, "招生计划")
        }
        AppHarness.advanceUntil(rule, "the plan search was not sent") { server.log.any { it.contains("plan/list") } }
        awaitText(rule, "英一、数学一、408", substring = true)
        assertEquals(3, rule.onAllNodesWithText("历年趋势 ›").fetchSemanticsNodes().size)
    }
}
