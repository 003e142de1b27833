package com.dalrovel.student.ui.talent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dalrovel.student.MainActivity
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import com.dalrovel.student.ui.home.NoticeStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TalentTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    /**
     * The scenario is kept so the recognition test can reach the activity and deliver a
     * picked-image result to it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val ctx get() = AppHarness.context
    private fun t(key: String) = L10n.t(ctx, key)
    private fun tz(s: String) = L10n.tz(ctx, s)

    @Before fun setUp() {
        server = AppHarness.startServer()
        runBlocking {
            val api = ApiClient(ctx, TokenStore(ctx))
            api.sendPhoneCode(PHONE)
            api.loginByPhone(PHONE, server.smsCode(PHONE)!!)
        }
        AppHarness.passGates("senior")
        NoticeStore.markPopup(ctx, "n2")
        scenario = AppHarness.launch()
        tap(rule, tz("特长生"))
    }
    @After fun tearDown() { server.close() }

    /** Certificates: one added by hand shows in the list; deleted, it shows in the trash with 恢复. */
    @Test fun certificateAddedShowsInListAndTrashedInTrash() {
        tap(rule, tz("荣誉证书"))
        tap(rule, tz("荣誉称号"))
        // The name field is matched by a substring of its label, and the first match gets the
        // text.
        rule.onAllNodes(hasSetTextAction() and hasText(tz("证书名称"), substring = true))[0].performTextInput("市级三好学生")
        // The typed text gets 300 ms of test-clock time before 保存证书 is tapped.
        rule.mainClock.advanceTimeBy(300)
        tap(rule, tz("保存证书"))
        // 证书 1 is the list heading once exactly one certificate is saved.
        awaitText(rule, tz("证书 1"))
        // The list sits under the form, at the screen's bottom edge: bring it up.
        rule.onAllNodes(hasScrollToIndexAction())[0].performTouchInput { swipeUp(durationMillis = 300) }
        rule.mainClock.advanceTimeBy(1000)
        awaitText(rule, "市级三好学生")
        // Deleting moves the certificate to the trash rather than removing it outright.
        tap(rule, tz("删除"))
        // The trash link is matched by substring, so any text around 查看回收站 still matches.
        tap(rule, tz("查看回收站"), substring = true)
        awaitText(rule, "市级三好学生")
        // Each trashed item offers 恢复, so its presence shows the certificate sits in the trash.
        awaitText(rule, tz("恢复"))
    }

    /** Certificates: saving without a name is refused on the page, before any request. */
    @Test fun certificateWithoutNameIsRefusedBeforeAnyRequest() {
        tap(rule, tz("荣誉证书"))
        tap(rule, tz("荣誉称号"))
        tap(rule, tz("保存证书"))
        // The refusal shows on the page as a validation message.
        awaitText(rule, tz("请填写证书名称"))
        // No POST to certificates may appear in the log, proving the check ran before any request.
        assertFalse(server.log.any { it.startsWith("POST ") && it.contains("certificates") })
    }

    /** Certificates: a contest certificate read from a picked image asks for its grade, and the grade typed stays in its field. */
    @Test fun recognizedContestCertificateTakesTheTypedGrade() {
        tap(rule, tz("荣誉证书"))
        tap(rule, tz("拍照或相册识别证书"))
        // The picked file holds one line of text, not picture data.
        val image = File(ctx.cacheDir, "cert.jpg").apply { writeText("名称：数学竞赛") }
        scenario.onActivity { a ->
            val shadow = shadowOf(a)
            // Tapping the recognition entry started an activity for a result. Robolectric's shadow
            // hands back that same intent with RESULT_OK and the file's Uri as data, as a picker
            // would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        // This prompt shows when the grade cannot be read from the certificate.
        awaitText(rule, tz("网页无法判定奖项/等次，请填写"))
        val grade = hasSetTextAction() and hasText(tz("等级 / 名次 / 奖项（选填）"), substring = true)
        // Replacing the text overwrites whatever the field already held, instead of appending to
        // it.
        rule.onAllNodes(grade)[0].performTextReplacement("一等奖")
        rule.mainClock.advanceTimeBy(300)
        // The field must still hold the typed grade after 300 ms of test-clock time.
        rule.onAllNodes(grade)[0].assert(hasText("一等奖"))
    }

    /** Talent analysis: without membership the deep analysis shows the paywall. */
    @Test fun deepAnalysisWithoutMembershipShowsPaywall() {
        tap(rule, tz("特长分析"))
        // The analysis must show this unlock prompt because the test user has no membership.
        awaitText(rule, tz("开通会员解锁"))
    }

    /**
     * This number differs from the one StageTest uses, so the two classes log in as separate
     * users.
     */
    companion object { const val PHONE = "13800138002" }
}
