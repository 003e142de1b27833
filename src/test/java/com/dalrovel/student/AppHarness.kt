package com.dalrovel.student

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.stub.StandInServer
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Test harness: the stand-in server on this machine, the app pointed at it through its own
 * base-URL setting, and MainActivity started the way the launcher starts it.
 */
object AppHarness {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts a fresh stand-in server and stores its address as the app's base URL. */
    fun startServer(): StandInServer {
        val server = StandInServer()
        AppConfig.setBaseUrl(context, server.start())
        return server
    }

    /** Marks the start gates as passed (consent, intro, stage setup) so the app opens on home. */
    fun passGates(stage: String = "senior") {
        AppConfig.setPrivacyAccepted(context, true)
        AppConfig.setIntroAdsSeen(context, true)
        StudentStageStore.save(context, stage, StudentStageStore.suggestedAge(stage))
    }

    /**
     * On a device the manifest's androidx.startup provider initialises WorkManager before any
     * activity; Robolectric installs no providers, so the harness runs that same initializer.
     */
    fun launch(): ActivityScenario<MainActivity> {
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Home's promo carousel never lets Compose go idle, so tests drive the clock by hand: this
     * advances it in small steps, letting network replies land, until [text] shows.
     */
    fun awaitText(rule: ComposeTestRule, text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        advanceUntil(rule, "\"$text\" did not show", timeoutMs) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Advances the clock the same way until [text] is gone: for an action whose result removes what was on screen. */
    fun awaitGone(rule: ComposeTestRule, text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        advanceUntil(rule, "\"$text\" stayed on screen", timeoutMs) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /** Advances the clock the same way until [done] holds, failing with [failure] after [timeoutMs] of wall time. */
    fun advanceUntil(rule: ComposeTestRule, failure: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        rule.mainClock.autoAdvance = false
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { failure }
            advance(rule, 200)
            Thread.sleep(20)
        }
    }

    /** Advances the clock for up to 10 s until the latest toast reads [text], and asserts that it does. */
    fun awaitToast(rule: ComposeTestRule, text: String) {
        var waits = 0
        while (ShadowToast.getTextOfLatestToast() != text && waits++ < 50) { rule.mainClock.advanceTimeBy(200); Thread.sleep(20) }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /**
     * Advances the Compose clock by [ms]. A dialog has a window of its own, laid out by the main
     * looper, which the Compose clock does not run; a layout there can leave Compose a pass to
     * make, which only the clock makes. So while a shown dialog is unsettled the two take turns,
     * the clock moving only for that pass: other screens keep the timing their tests were made on.
     */
    private fun advance(rule: ComposeTestRule, ms: Long) {
        rule.mainClock.advanceTimeBy(ms)
        val decor = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: return
        repeat(10) {
            if (!decor.isLayoutRequested && !decor.composePending()) return
            ShadowLooper.idleMainLooper()
            if (decor.composePending()) rule.mainClock.advanceTimeBy(16)
        }
    }

    private fun View.composePending(): Boolean =
        this is ViewRootForTest && hasPendingMeasureOrLayout || this is ViewGroup && children.any { it.composePending() }

    /** Waits for [text], clicks the first node showing it and lets the click settle. */
    fun tap(rule: ComposeTestRule, text: String, substring: Boolean = false) {
        awaitText(rule, text, substring)
        rule.onAllNodesWithText(text, substring)[0].performClick()
        advance(rule, 600)
    }

    /**
     * For entries below the bottom of the test screen: swipes the page up, as a user would,
     * until [text] is on screen, then taps it.
     */
    fun tapBelow(rule: ComposeTestRule, text: String) {
        awaitText(rule, text)
        var swipes = 0
        while (rule.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.height <= 0f) {
            check(swipes++ < 20) { "\"$text\" stayed off screen" }
            rule.onAllNodes(hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
                .performTouchInput { swipeUp() }
            rule.mainClock.advanceTimeBy(500)
        }
        tap(rule, text)
    }

    /** Draws the activity's window into a PNG and returns the file. */
    fun screenshot(scenario: ActivityScenario<MainActivity>, file: File): File {
        scenario.onActivity { activity ->
            val v = activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            file.absoluteFile.parentFile?.mkdirs()
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file.absoluteFile
    }
}
