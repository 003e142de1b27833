/*
 * Runs NoticePollWorker and ReportWatchWorker directly against a fresh StandInServer per test and
 * inspects the notifications they leave, including the zyb_route extra on each content intent. The
 * report tests first log in and submit a task through ApiClient so that ReportWatchWorker has a
 * real taskId to follow.
 */
package com.dalrovel.student

import android.app.NotificationManager
import androidx.work.ListenableWorker
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.AppForeground
import com.dalrovel.student.notify.NoticePollWorker
import com.dalrovel.student.notify.NotifyChannels
import com.dalrovel.student.notify.NotifyPrefs
import com.dalrovel.student.notify.ReportWatchWorker
import com.dalrovel.student.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The notice poll and report watch workers against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NotifyWorkersTest {
    private lateinit var server: StandInServer
    private val ctx get() = AppHarness.context
    private val nm get() = ctx.getSystemService(NotificationManager::class.java)!!

    @Before fun setUp() {
        // The app is in the background, as when a worker runs for real; an earlier test in this
        // process may have left its activity marked visible.
        AppForeground.setVisible(false)
        // Started after the foreground flag is reset, so the base URL points at this server before
        // any worker runs.
        server = AppHarness.startServer()
    }
    @After fun tearDown() { server.close() }

    @Test fun noticePollPostsOnlyNoticesNewSinceItsFirstRun() = runBlocking {
        // The first run must post nothing; only the notice added afterwards should produce a
        // notification.
        NoticePollWorker(ctx, workerParams()).doWork()
        assertEquals(0, shadowOf(nm).allNotifications.size)
        // Written straight into the server's content table with extra.push true, so it is new to
        // the worker on its next poll.
        server.table("content").add(JSONObject("""{"contentId":"n9","kind":"notice","contentKey":"new-9","stage":"all",
            "title":"新公告","summary":"摘要","extra":{"push":true}}"""))
        NoticePollWorker(ctx, workerParams()).doWork()
        // The notification id comes from the notice's contentId through NotifyChannels.noticeId.
        val posted = shadowOf(nm).getNotification(NotifyChannels.noticeId("n9"))
        assertEquals("notices", shadowOf(posted.contentIntent).savedIntent.getStringExtra("zyb_route"))
        // Exactly one: the notice present before the first run must not have been posted.
        assertEquals(1, shadowOf(nm).allNotifications.size)
    }

    /**
     * The SMS code is read back from the server after sendPhoneCode, then the login token goes
     * into TokenStore for submitRecommend.
     */
    private fun submitReport(): String = runBlocking {
        val api = ApiClient(ctx, TokenStore(ctx))
        api.sendPhoneCode("13800138000")
        api.loginByPhone("13800138000", server.smsCode("13800138000")!!)
        api.submitRecommend(JSONObject().put("province", "河南省").put("totalScore", 600)).getString("taskId")
    }

    @Test fun reportWatchFollowsTheTaskToItsDoneNotification() = runBlocking {
        val taskId = submitReport()
        val data = ReportWatchWorker.input(taskId, "recommend", "志愿方案")
        // doWork must return success and leave a notification under reportId(taskId) whose route
        // is "report:" plus that id.
        assertEquals(ListenableWorker.Result.success(), ReportWatchWorker(ctx, workerParams(data)).doWork())
        val done = shadowOf(nm).getNotification(NotifyChannels.reportId(taskId))
        assertEquals("report:$taskId", shadowOf(done.contentIntent).savedIntent.getStringExtra("zyb_route"))
    }

    @Test fun reportWatchPostsNothingWhenReportNotificationsAreOff() = runBlocking {
        // Switched off before the task exists; the worker still runs to completion but must post
        // nothing.
        NotifyPrefs.setReportEnabled(ctx, false)
        val taskId = submitReport()
        ReportWatchWorker(ctx, workerParams(ReportWatchWorker.input(taskId, "recommend", ""))).doWork()
        assertEquals(0, shadowOf(nm).allNotifications.size)
    }
}
