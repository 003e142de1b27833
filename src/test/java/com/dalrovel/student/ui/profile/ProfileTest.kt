package com.dalrovel.student.ui.profile

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.AppHarness.tapBelow
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "me" tab: logout and switch account, real-name verification, institution imports. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    // Effects resume on the test thread (the default unconfined dispatcher would resume them on
    // the network thread after a request, where navigation refuses to run).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private val phone = "13800138000"

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    /** Logs the test user in through the API, then opens the app on the "me" tab. */
    private fun openProfileLoggedIn() = runBlocking {
        val api = ApiClient(ctx, TokenStore(ctx))
        api.sendPhoneCode(phone)
        api.loginByPhone(phone, server.smsCode(phone)!!)
        AppHarness.passGates()
        AppHarness.launch()
        tap(rule, L10n.t(ctx, "tab_me"))
        awaitText(rule, L10n.t(ctx, "profile_phone", "138****8000"))
    }

    private fun type(field: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[field].performTextClearance()
        rule.onAllNodes(hasSetTextAction())[field].performTextInput(text)
        rule.mainClock.advanceTimeBy(200)
    }

    /** Swipes the page up, as a user scrolls, until [text] is on screen, then taps it. */
    @Test fun logoutClearsTheTokenAndShowsLoggedOut() {
        openProfileLoggedIn()
        tapBelow(rule, L10n.t(ctx, "logout"))
        awaitText(rule, L10n.t(ctx, "profile_guest_name"))
        awaitText(rule, "立即登录")
        assertFalse(TokenStore(ctx).isLoggedIn())
    }

    @Test fun switchAccountOpensLogin() {
        openProfileLoggedIn()
        tapBelow(rule, "切换账号")
        awaitText(rule, "发送验证码")
    }

    @Test fun realNameRefusesABadIdNumberThenVerifiesAGoodOne() {
        openProfileLoggedIn()
        tapBelow(rule, "个人资料")
        tap(rule, "实名认证", substring = true)
        awaitText(rule, "提交核验")
        rule.mainClock.advanceTimeBy(1000) // the page transition ends; only this page's fields remain
        type(0, "张三")
        type(1, "11010520050312001") // 17 digits: the form refuses it before any request
        tap(rule, "提交核验")
        awaitText(rule, "请输入正确的身份证号")
        assertFalse(server.log.any { "realname/verify" in it })
        type(1, "110105200503120012")
        tap(rule, "提交核验")
        awaitText(rule, "实名认证成功")
        assertEquals(1, server.log.count { "realname/verify" in it })
    }

    @Test fun confirmedInstitutionImportLeavesTheList() {
        val row = JSONObject("""{"id":"oi1","status":"pending","student_name":"李同学","school_name":"第一中学",
            "grade":"高三","stage":"senior","total_score":612}""")
        server.userByPhone(phone).list("orgImports").add(row)
        openProfileLoggedIn()
        tapBelow(rule, "机构导入档案")
        awaitText(rule, "李同学")
        rule.mainClock.advanceTimeBy(1000) // the page transition ends (the menu entry also reads 确认绑定)
        tap(rule, "确认绑定")
        awaitText(rule, "暂无待确认的导入")
        assertEquals("confirmed", row.getString("status"))
    }
}
