package com.dalrovel.student.ui.settings

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.AppHarness.tap
import com.dalrovel.student.AppHarness.tapBelow
import com.dalrovel.student.prefs.AppAppearancePrefs.UiLocale
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    /**
     * This is a getter, so each read asks AppHarness for its current context.
     */
    private val ctx get() = AppHarness.context

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    /** Swipes the page up, as a user scrolls, until [text] is on screen, then taps it. */
    @Test fun switchingTheLanguageRelabelsTheBottomBar() {
        AppHarness.passGates()
        val scenario = AppHarness.launch()
        tap(rule, L10n.t(ctx, "tab_me"))
        tapBelow(rule, L10n.t(ctx, "settings_title"))
        // The language option is matched by its literal name, not by an L10n key.
        tapBelow(rule, "English")
        // Going back from settings returns to home, where the bottom bar is visible.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The expected labels are looked up in UiLocale.EN explicitly, not through ctx, so the
        // test expects English text after the switch.
        awaitText(rule, L10n.t(UiLocale.EN, "tab_home"))
        awaitText(rule, L10n.t(UiLocale.EN, "tab_me"))
    }
}
