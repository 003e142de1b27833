/*
 * Drives MainActivity from a first start through consent, the intro and stage selection to the tab
 * bar, then checks that StudentStageStore saved the chosen stage. A second test skips those
 * screens with AppHarness.passGates and taps a login-gated entry while logged out. It expects the
 * login page instead. Keyed labels are looked up through L10n, so the taps match the context's
 * locale.
 */
package com.dalrovel.student.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RootNavTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private fun t(key: String) = L10n.t(ctx, key)

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    @Test fun freshStartPassesConsentIntroAndStageSetupToHomeWithTabs() {
        AppHarness.launch()
        tap(rule, t("legal_agree_continue"))
        tap(rule, t("intro_ad_skip"))
        tap(rule, L10n.tz(ctx, "高中"))
        tap(rule, L10n.tz(ctx, "进入首页"))
        awaitText(rule, t("tab_me"))
        awaitText(rule, t("tab_ai"))
        assertFalse(StudentStageStore.needsSetup(ctx))
        // Choosing 高中 during setup is saved as the stage id senior.
        assertEquals("senior", StudentStageStore.load(ctx).stage)
    }

    @Test fun tabTapLandsOnItsPageAndLoginGatedEntrySendsLoggedOutUserToLogin() {
        AppHarness.passGates()
        AppHarness.launch()
        tap(rule, t("tab_me"))
        awaitText(rule, "立即登录")
        tap(rule, "我的订单")
        // Seeing the code-sending button shows that the entry led to login instead of opening the
        // orders page.
        awaitText(rule, "发送验证码")
    }
}
