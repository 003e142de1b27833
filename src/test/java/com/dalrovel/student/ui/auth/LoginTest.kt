/*
 * UI tests for phone and SMS-code login. openLogin skips the startup gates, launches the app,
 * opens the me tab and taps a login-gated entry, then waits for the login page. type fills the
 * text field at an index, 0 for the phone and 1 for the code. It then advances the clock so the
 * input is composed before the next tap. The success case reads the code the server recorded and
 * expects the profile to show the masked number and a logout entry. The failure cases check that a
 * short number sends no request and that a wrong code shows the server's message and leaves the
 * user logged out.
 */
package com.dalrovel.student.ui.auth

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Phone + SMS code login, reached from a login-gated entry of the "me" tab. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    // Effects resume on the test thread (the default unconfined dispatcher would resume them on
    // the network thread after a request, where navigation refuses to run).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private val phone = "13800138000"

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    /** Opens the login page the way a logged-out user meets it: 我的 → 我的订单. */
    private fun openLogin() {
        AppHarness.passGates()
        AppHarness.launch()
        tap(rule, L10n.t(ctx, "tab_me"))
        tap(rule, "我的订单")
        awaitText(rule, "发送验证码")
    }

    private fun type(field: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[field].performTextInput(text)
        // 200 ms on the compose clock lets the typed text recompose before the next tap reads the
        // page.
        rule.mainClock.advanceTimeBy(200)
    }

    @Test fun codeFromTheServerLogsInAndReturnsToTheAskingPage() {
        openLogin()
        type(0, phone)
        tap(rule, "发送验证码")
        // The countdown label is awaited before server.smsCode is read, which gives the send
        // request time to reach the server.
        awaitText(rule, "s后重试", substring = true)
        type(1, server.smsCode(phone)!!)
        tap(rule, "立即登录")
        // The profile keeps the first three and last four digits: 13800138000 appears as
        // 138****8000.
        awaitText(rule, L10n.t(ctx, "profile_phone", "138****8000"))
        awaitText(rule, L10n.t(ctx, "logout"))
        assertTrue(TokenStore(ctx).isLoggedIn())
    }

    @Test fun malformedNumberIsRefusedWithoutAskingForACode() {
        openLogin()
        // Only 7 digits, so the page shows the phone hint instead of sending anything.
        type(0, "1380013")
        tap(rule, "发送验证码")
        awaitText(rule, L10n.t(ctx, "login_phone_hint"))
        // No sendCode line in the server log proves the check happened on the page before any
        // request.
        assertFalse(server.log.any { "sendCode" in it })
    }

    @Test fun wrongCodeShowsTheServersMessage() {
        openLogin()
        type(0, phone)
        tap(rule, "发送验证码")
        awaitText(rule, "s后重试", substring = true)
        // Always a wrong code: 111111, or 222222 when 111111 is the issued code.
        type(1, if (server.smsCode(phone) == "111111") "222222" else "111111")
        tap(rule, "立即登录")
        awaitText(rule, "验证码错误或已过期")
        assertFalse(TokenStore(ctx).isLoggedIn())
    }
}
