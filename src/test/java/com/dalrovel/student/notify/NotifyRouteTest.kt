/*
 * Checks that launching MainActivity with a zyb_route extra posts that route to NotifyRouteBus
 * once and shows the notices page, even after the activity is recreated. A collector on an
 * unconfined scope records every non-null route the bus emits. The bus is consumed before each
 * test, so a route left by an earlier test is not counted.
 */
package com.dalrovel.student.notify

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManagerInitializer
import com.dalrovel.student.AppHarness
import com.dalrovel.student.AppHarness.awaitText
import com.dalrovel.student.MainActivity
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A notification tap: MainActivity's zyb_route extra reaches NotifyRouteBus once and opens its page. */
@RunWith(RobolectricTestRunner::class)
class NotifyRouteTest {
    /**
     * createEmptyComposeRule with a dispatcher argument is an experimental test API, hence the
     * opt-in.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    /**
     * Cancelled in tearDown so its collector does not outlive the test.
     */
    private val watcher = CoroutineScope(Dispatchers.Unconfined)

    @Before fun setUp() {
        NotifyRouteBus.consume()
        server = AppHarness.startServer()
    }
    @After fun tearDown() {
        watcher.cancel()
        server.close()
    }

    @Test fun routeExtraIsPostedOnceAndLandsOnItsPage() {
        val posted = mutableListOf<String>()
        // Null values are skipped, so only routes that were actually posted are recorded.
        watcher.launch { NotifyRouteBus.route.collect { if (it != null) posted.add(it) } }
        AppHarness.passGates()
        AppInitializer.getInstance(ctx).initializeComponent(WorkManagerInitializer::class.java)
        val intent = Intent(ctx, MainActivity::class.java).putExtra("zyb_route", "notices")
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        awaitText(rule, "全部已读")
        // Recreating the activity brings back the same launch intent, so the extra is present
        // again; the final check requires that it posts nothing a second time.
        scenario.recreate()
        awaitText(rule, "全部已读")
        // Advancing 2000 ms lets any late second post arrive before the list is compared.
        rule.mainClock.advanceTimeBy(2000)
        assertEquals(listOf("notices"), posted)
    }
}
