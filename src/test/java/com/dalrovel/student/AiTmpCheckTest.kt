package com.dalrovel.student

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dalrovel.student.notify.NotifyRouteBus
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiTmpCheckTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer

    @Before fun setUp() { server = AppHarness.startServer(); AppHarness.passGates() }
    @After fun tearDown() { server.close() }

    @Test
    fun asks() {
        val sc = AppHarness.launch()
        rule.waitForIdle()
        NotifyRouteBus.post("ai")
        val hint = L10n.t(AppHarness.context, "ai_input_hint")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("北京大学怎么样")
        rule.onNodeWithContentDescription(hint).performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("关于", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        println("NOTES: " + server.toString())
        sc.recreate()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("关于", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText("北京大学怎么样", substring = true)).fetchSemanticsNodes().also { println("USERMSG ${it.size}") }
    }
}
