package com.dalrovel.student.ui.resume

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.MainActivity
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

/** Resumes: create, edit and save; delete with confirm; template access and purchase, against the stand-in server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ResumeTest {
    // Effects (rememberCoroutineScope) resume on the test thread when the clock is advanced, as they
    // resume on the main thread on a device; the default unconfined dispatcher would resume them on
    // the network thread, where navigating after a save throws.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private lateinit var api: ApiClient
    private val ctx get() = AppHarness.context
    private val phone = "13800138000"

    @Before fun setUp() {
        server = AppHarness.startServer()
        api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { api.sendPhoneCode(phone); api.loginByPhone(phone, server.smsCode(phone)!!) }
    }
    @After fun tearDown() { server.close() }

    private fun dump(block: () -> Unit) {
        try { block() } catch (e: Throwable) { println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(200)); throw e }
    }

    /** Home's talent hub card → 学生简历: the list "我的简历". */
    private fun openResumeList(): ActivityScenario<MainActivity> {
        AppHarness.passGates("senior")
        val scenario = AppHarness.launch()
        tap(rule, "关闭") // the senior popup notice
        tap(rule, L10n.t(ctx, "feat_talent_hub"))
        tap(rule, L10n.tz(ctx, "学生简历"))
        awaitText(rule, L10n.tz(ctx, "从特长档案生成简历"))
        return scenario
    }

    private fun pressBack(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(1500) // past the page transition
    }

    private fun field(label: String) = rule.onAllNodes(hasSetTextAction() and hasText(L10n.tz(ctx, label)))[0]

    @Test fun createdResumeEditedAndSavedReloadsItsFieldsFromServer() = dump {
        val scenario = openResumeList()
        awaitText(rule, "· " + L10n.tz(ctx, "Word 版仅对会员和单份购买开放")) // the rules sent with the templates
        tap(rule, L10n.tz(ctx, "从特长档案生成简历"))
        awaitText(rule, L10n.tz(ctx, "编辑简历"))
        field("简历标题").performTextReplacement("升学简历")
        field("姓名").performTextReplacement("张小明")
        rule.mainClock.advanceTimeBy(600)
        // Back with unsaved edits asks first; staying keeps the edits and sends nothing.
        pressBack(scenario)
        tap(rule, L10n.tz(ctx, "继续编辑"))
        assertTrue(server.log.none { it.startsWith("PUT") })
        tap(rule, L10n.tz(ctx, "添加获奖"))
        field("奖项名称").performTextReplacement("市级数学竞赛一等奖")
        tap(rule, L10n.tz(ctx, "保存"))
        awaitText(rule, L10n.tz(ctx, "已保存"))

        val saved = runBlocking { api.resumeMy() }.single()
        assertEquals("升学简历", saved.optString("title"))
        val content = runBlocking { api.resumeDetail(saved.optString("resumeId")) }.getJSONObject("content")
        assertEquals("张小明", content.getJSONObject("basic").optString("name"))
        assertEquals("市级数学竞赛一等奖", content.getJSONArray("awards").getJSONObject(0).optString("name"))

        // Back to the list (nothing unsaved, so no prompt) and reopen: the fields come back from the server.
        pressBack(scenario)
        assertTrue(rule.onAllNodesWithText(L10n.tz(ctx, "编辑简历")).fetchSemanticsNodes().isEmpty())
        tap(rule, "升学简历")
        awaitText(rule, "张小明")
        awaitText(rule, "市级数学竞赛一等奖")
    }

    @Test fun deletingAsksFirstThenRemovesResumeFromListAndServer() = dump {
        runBlocking { api.resumeCreate("待删简历") }
        openResumeList()
        awaitText(rule, "待删简历")
        rule.onAllNodesWithContentDescription(L10n.tz(ctx, "删除"))[0].performClick()
        rule.mainClock.advanceTimeBy(600)
        awaitText(rule, L10n.tz(ctx, "删除简历"))
        assertTrue(server.log.none { it.startsWith("DELETE") })
        tap(rule, L10n.tz(ctx, "删除"))
        awaitText(rule, L10n.tz(ctx, "还没有简历，先从特长档案生成一份，再补充获奖和经历"))
        assertTrue(runBlocking { api.resumeMy() }.isEmpty())
    }

    @Test fun memberTemplateWithoutAccessOffersPurchaseAndDownloadsNothing() = dump {
        runBlocking { api.resumeCreate("模板简历") }
        openResumeList()
        tap(rule, "模板简历")
        awaitText(rule, L10n.tz(ctx, "编辑简历"))
        // The button ends the long form, below the test window: scroll the form as a finger would.
        rule.onAllNodes(hasScrollAction())[0].performTouchInput { swipeUp(startY = bottom - 10f, endY = top + 10f) }
        rule.mainClock.advanceTimeBy(1000)
        tap(rule, L10n.tz(ctx, "保存并选择模板"))
        awaitText(rule, L10n.tz(ctx, "选择模板"))
        tap(rule, L10n.tz(ctx, "现代"))
        awaitText(rule, L10n.tz(ctx, "专业模板需开通会员或单份购买"))
        rule.onAllNodesWithText(L10n.tz(ctx, "下载 PDF"))[0].assertIsNotEnabled()
        tap(rule, L10n.tz(ctx, "单份购买 ¥{0}", "9.9"))
        awaitText(rule, "简历单份下载", substring = true)
        assertTrue(server.log.none { it.contains("/download") })
    }
}
