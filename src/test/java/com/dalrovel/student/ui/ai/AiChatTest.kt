package com.dalrovel.student.ui.ai

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.MainActivity
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiChatTest {
    // Coroutines of the screens resume on the test (main) thread as on a device.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private fun t(key: String) = L10n.t(ctx, key)

    private companion object { const val ANSWER = "关于「" } // how every stand-in answer starts

    @Before fun setUp() {
        AiStreamClient.cancel() // the socket client is a singleton: no stream of an earlier test
        server = AppHarness.startServer()
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    private fun openAi(): ActivityScenario<MainActivity> {
        // The page's first-visit guide is taken as seen (it covers the send button until dismissed).
        CloudGuideCatalog.markSeen(ctx, "android-ai")
        val scenario = AppHarness.launch()
        awaitText(rule, t("tab_me")) // the tab bar is up
        // The bottom tab "AI" (the floating robot shows "AI" too, higher up).
        val tabs = rule.onAllNodesWithText(t("tab_ai"))
        tabs[tabs.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.bottom }.index].performClick()
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end
        return scenario
    }

    private fun ask(question: String) {
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(question)
        rule.mainClock.advanceTimeBy(200) // the send button enables once the draft is composed
        rule.onAllNodesWithContentDescription(t("ai_input_hint"))[0].performClick()
    }

    /**
     * Waits until [count] nodes show [text]. The AI socket client sends and times out through a
     * main-looper Handler, which the Compose clock does not drive, so both clocks run here.
     */
    private fun awaitReply(text: String = ANSWER, count: Int = 1) {
        val end = System.currentTimeMillis() + 15_000
        while (rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size < count) {
            check(System.currentTimeMillis() < end) { "\"$text\" did not show $count times" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            rule.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    @Test fun typedQuestionShowsTheStreamedAnswerAndASecondQuestionContinuesTheConversation() {
        openAi()
        ask("北京大学怎么样")
        awaitReply()
        awaitText(rule, "北京大学怎么样")
        ask("计算机专业就业如何")
        awaitReply(count = 2)
        awaitText(rule, "计算机专业就业如何")
        awaitText(rule, "北京大学怎么样")
        assertEquals(2, server.log.count { it.startsWith("WS ai_question") })
    }

    @Test fun conversationIsStillThereAfterTheActivityIsRecreated() {
        val scenario = openAi()
        ask("北京大学怎么样")
        awaitReply()
        awaitText(rule, "重答") // the answer has finished
        scenario.recreate()
        awaitReply()
        awaitText(rule, "北京大学怎么样")
    }

    @Test fun questionAfterTheDailyQuotaIsUsedUpShowsTheQuotaMessage() {
        val api = ApiClient(ctx, TokenStore(ctx))
        runBlocking { repeat(20) { api.aiAsk("问题 $it", null) } } // the guest's 20 questions of today
        openAi()
        ask("北京大学怎么样")
        awaitReply("AI 提问已用完")
        assertTrue(rule.onAllNodesWithText(ANSWER, substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test fun updateDialogShowsForANewerServerVersion() {
        server.publishVersion(3, "1.1.0") // the app is versionCode 2
        AppHarness.launch()
        awaitText(rule, "立即更新")
        awaitText(rule, "稍后再说")
    }

    @Test fun noUpdateDialogForTheSameVersion() {
        AppHarness.launch()
        awaitText(rule, t("tab_ai"))
        var waits = 0
        while (server.log.none { it.contains("app/version/check") } && waits++ < 50) { rule.mainClock.advanceTimeBy(200); Thread.sleep(20) }
        rule.mainClock.advanceTimeBy(2_000)
        assertTrue(server.log.any { it.contains("app/version/check") })
        assertTrue(rule.onAllNodesWithText("稍后再说").fetchSemanticsNodes().isEmpty())
    }
}
