/*
 * Each test gets a fresh StandInServer whose address AppHarness stores as the base URL, and the
 * server is closed afterwards. The one test launches MainActivity on a fresh install and looks for
 * the consent text.
 */
package com.dalrovel.student

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.stub.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer

    @Before fun setUp() { server = AppHarness.startServer() }
    @After fun tearDown() { server.close() }

    @Test
    fun freshInstallShowsPrivacyConsent() {
        // passGates is not called, so consent, intro and stage stay unset and the app should stop
        // at the consent screen.
        AppHarness.launch()
        rule.onNodeWithText(L10n.t(AppHarness.context, "legal_welcome")).assertExists()
    }
}
