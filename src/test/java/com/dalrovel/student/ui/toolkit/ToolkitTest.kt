package com.dalrovel.student.ui.toolkit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.AppHarness.tapBelow
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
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
class ToolkitTest {
    // Coroutines of the screens resume on the test (main) thread as on a device, where the tools' toasts are shown.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer

    @Before fun setUp() {
        server = AppHarness.startServer()
        AppHarness.passGates()
    }

    @After fun tearDown() { server.close() }

    private fun openTool(chip: String) {
        AppHarness.launch()
        tap(rule, L10n.t(AppHarness.context, "tab_me"))
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end before tapping an entry
        tapBelow(rule, "升学工具箱")
        tap(rule, chip)
        rule.mainClock.advanceTimeBy(1_000) // let the page transition end
    }

    /** Swipes the page up until [text] is on screen (我的 is longer than the test screen), then taps it. */
    private fun type(label: String, text: String, index: Int = 0) =
        rule.onAllNodes(hasSetTextAction() and hasText(label))[index].performTextInput(text)

    @Test fun sameScoreQueryListsTheServersSchoolsForThatScore() {
        openTool("高考规则工具")
        type("高考分数", "620")
        tap(rule, "北京")
        tap(rule, "查询同分去向")
        awaitText(rule, "共 3 所")
        assertTrue(server.log.any { it.contains("same-score/destinations?provinceId=11&score=620") })
    }

    @Test fun feeCalculatorRefusesAnEmptyRowAndTotalsTheFilledOnes() {
        openTool("园所资质与费用")
        tap(rule, "计算费用")
        AppHarness.awaitToast(rule, "请至少填写一所幼儿园")
        assertTrue(rule.onAllNodesWithText("全周期", substring = true).fetchSemanticsNodes().isEmpty())

        type("园所", "阳光幼儿园")
        type("保教费/月", "2000")
        tap(rule, "添加园所") // a second row left empty
        tap(rule, "计算费用")
        awaitText(rule, "全周期 60000", substring = true)
        assertEquals(1, rule.onAllNodesWithText("全周期", substring = true).fetchSemanticsNodes().size)
    }
}
