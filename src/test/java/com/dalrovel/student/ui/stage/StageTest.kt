package com.dalrovel.student.ui.stage

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.stub.StandInServer
import com.dalrovel.student.ui.home.NoticeStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    /**
     * t looks up a string key, while tz takes the literal Chinese text and passes it through
     * L10n.tz.
     */
    private fun t(key: String) = L10n.t(ctx, key)
    private fun tz(s: String) = L10n.tz(ctx, s)

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    private fun login() = runBlocking {
        val api = ApiClient(ctx, TokenStore(ctx))
        api.sendPhoneCode(PHONE)
        // smsCode gives the code the server issued for this number, and the !! fails the test if
        // no code was sent.
        api.loginByPhone(PHONE, server.smsCode(PHONE)!!)
    }

    /** Later stage setup from home's stage chip: switching to senior saves it, syncs it and home shows the senior plan. */
    @Test fun switchingToSeniorFromHomeSavesSyncsAndShowsSeniorPlan() {
        login()
        // Starting as junior makes picking 高中 a real change of stage.
        AppHarness.passGates("junior")
        AppHarness.launch()
        tap(rule, tz("切换学段"))
        awaitText(rule, tz("选择学段与年龄"))
        // The stage dialog gets 1500 ms of test-clock time before any option is tapped.
        rule.mainClock.advanceTimeBy(1500)
        tap(rule, tz("高中"))
        tap(rule, tz("进入首页"))
        // Home's plan for senior: the 高考 eyebrow and the 考研读博 entry a junior home lacks.
        awaitText(rule, tz("高考"))
        awaitText(rule, tz("考研读博"))
        // The choice must also be saved locally, not only shown on screen.
        assertEquals("senior", StudentStageStore.load(ctx).stage)
        // Only a PUT to stage-profile/profile counts as proof that the stage was synced to the
        // server.
        assertTrue(server.log.any { it.startsWith("PUT ") && it.contains("stage-profile/profile") })
    }

    /** Stage profile: a nickname saved goes to the server and shows again when the page is reopened. */
    @Test fun stageProfileEditSavedReloadsFromServer() {
        login()
        AppHarness.passGates("senior")
        // Notice n2's popup is marked as already shown before launch, so nothing covers home.
        // UniversityTest dismisses a popup with 关闭 instead.
        NoticeStore.markPopup(ctx, "n2")
        AppHarness.launch()
        tap(rule, tz("特长生"))
        tap(rule, t("talent_hub_edit_archive"))
        awaitText(rule, t("stage_profile_display_name"))
        // The name field is found by its label text, and the first match is used.
        val field = rule.onAllNodes(hasSetTextAction() and hasText(t("stage_profile_display_name")))[0]
        field.performTextReplacement("小航")
        // The save label can show on more than one node, so the last node found is clicked.
        rule.onAllNodesWithText(t("stage_profile_save")).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.mainClock.advanceTimeBy(600)
        // substringBefore drops the {0} placeholder, so the check matches the prefix whatever
        // percentage is shown.
        awaitText(rule, tz("档案完整度 {0}%").substringBefore("{0}"), substring = true)
        tap(rule, "‹")
        awaitText(rule, t("talent_hub_edit_archive"))
        // This lets the hub page finish appearing before the edit entry is tapped again.
        rule.mainClock.advanceTimeBy(1500)
        tap(rule, t("talent_hub_edit_archive"))
        // The nickname must come back when the reopened page reloads the profile.
        awaitText(rule, "小航")
        assertTrue(server.log.any { it.startsWith("PUT ") && it.contains("stage-profile/profile") })
    }

    /**
     * Each test class uses its own number: StageTest …001, TalentTest …002, UniversityTest …000.
     */
    companion object { const val PHONE = "13800138001" }
}
