/*
 * Drives the app under Robolectric through two flows, against a StandInServer that is started
 * before each test and closed after it. The first checks that the zhongkao form caps an oversized
 * score and then shows results. The second checks that the senior schools list narrows by province
 * and then by city. Each test passes the gates, launches the app and taps texts localized through
 * L10n.tz. It waits on screen text with the AppHarness helpers and reads server.log to see which
 * requests reached the server.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    /**
     * The rule launches no activity itself, so each test does its preparation first and then opens
     * the app with AppHarness.launch.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private fun tz(s: String) = L10n.tz(ctx, s)
    /**
     * Unlike awaitText this does not wait, and it matches whole texts only, so it suits absence
     * checks made after something else has been awaited.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    /** Zhongkao: a score over the city's full mark is capped to it; a valid score lists the key high schools tagged. */
    @Test fun zhongkaoCapsScoreAtCityFullMarkAndTagsKeySchools() {
        AppHarness.passGates("junior")
        CloudGuideCatalog.markSeen(ctx, "android-zhongkao")
        CloudGuideCatalog.markSeen(ctx, "android-zhongkao-score")
        AppHarness.launch()
        tap(rule, tz("中考志愿"))
        tap(rule, "北京")
        tap(rule, "北京市 · 660")
        tap(rule, tz("下一步"))
        awaitText(rule, tz("中考总分"))
        // 700 is typed into the first editable field, and after 300 ms the field reads 660, the
        // full mark of the chosen 北京市 · 660: the excess is capped, not refused.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("700")
        rule.mainClock.advanceTimeBy(300)
        rule.onAllNodes(hasSetTextAction())[0].assert(hasText("660"))
        // This replaces the text instead of typing more, since typing would add to the 660 already
        // in the field.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("650")
        rule.mainClock.advanceTimeBy(300)
        tap(rule, tz("查看结果"))
        awaitText(rule, "京华附属中学")
        // 650 against its line of 640 is "稳"; the others (lines 607, 587) are "保".
        awaitText(rule, tz("高出参考线 {0} 分").replace("{0}", "10"))
        // At least one request for zhongkao/cities reached the server during the flow.
        assertTrue(server.log.any { it.contains("zhongkao/cities") })
    }

    /** Stage schools: the senior encyclopedia lists schools of every city, and picking a city narrows it. */
    @Test fun stageSchoolsNarrowByProvinceAndCity() {
        AppHarness.passGates("junior")
        AppHarness.launch()
        tap(rule, "学校")
        tap(rule, tz("择校指南"))
        tap(rule, tz("{0}介绍与择校").replace("{0}", tz("高中")))
        awaitText(rule, "京华附属中学")
        awaitText(rule, "郑州第九中学")
        tap(rule, "河南")
        AppHarness.awaitGone(rule, "京华附属中学") // the province's list has loaded
        tap(rule, "郑州")
        awaitText(rule, "郑州第九中学")
        // This is read only after 郑州第九中学 has appeared, so the city filter is already applied when
        // the absence is checked.
        assertFalse(shown("京华附属中学"))
    }
}
