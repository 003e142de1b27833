/*
 * Calls the app's payment, phone-number hint and wearable entry points and pins what each ends in.
 * The daily reminder test goes through NotifyScheduler, reads the unique work back from
 * WorkManager and runs DailyReminderWorker.doWork itself rather than waiting for WorkManager.
 * workerParams builds the WorkerParameters for those direct runs and is shared with
 * NotifyWorkersTest.
 */
package com.dalrovel.student

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.startup.AppInitializer
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.dalrovel.student.notify.DailyReminderWorker
import com.dalrovel.student.notify.NotifyPrefs
import com.dalrovel.student.notify.NotifyScheduler
import com.dalrovel.student.pay.NativePay
import com.dalrovel.student.ui.auth.PhoneNumberHint
import com.dalrovel.student.wear.PhoneWearBridge
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.common.util.concurrent.SettableFuture
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK stand-ins (stubs/sdk) as the app's code runs through them, and the daily reminder. */
@RunWith(RobolectricTestRunner::class)
class NotifySdkTest {
    private val ctx get() = AppHarness.context
    /**
     * Lazy, so only tests that use the activity build it; setup() drives it through create, start
     * and resume.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    // Robolectric does not run the manifest's androidx.startup provider.
    @Before fun initWorkManager() {
        // The daily reminder test calls WorkManager.getInstance, which needs this initialisation
        // to have run first.
        AppInitializer.getInstance(ctx).initializeComponent(WorkManagerInitializer::class.java)
    }

    @Test fun alipayEndsUnpaid() = runBlocking {
        // payAlipay suspends, hence runBlocking; the exact return string is pinned, so any other
        // result fails the test.
        assertEquals("6001", NativePay.payAlipay(activity, "app_id=1&biz_content=alipay"))
    }

    @Test fun phoneHintFallsBackToTyping() {
        var failure: String? = null
        // If PhoneNumberHint.launch calls launch, error() throws IllegalStateException; the test
        // then needs the callback to have been given exactly the expected message.
        val launcher = object : ActivityResultLauncher<IntentSenderRequest>() {
            override fun launch(input: IntentSenderRequest, options: ActivityOptionsCompat?) = error("no hint dialog")
            override fun unregister() {}
            // Present only because the launcher type requires it.
            override val contract: ActivityResultContract<IntentSenderRequest, *>
                get() = ActivityResultContracts.StartIntentSenderForResult()
        }
        PhoneNumberHint.launch(activity, launcher) { failure = it }
        assertEquals("本机暂不支持号码快捷填充", failure)
    }

    @Test fun wearCallsCompleteAndReachNobody() = runBlocking {
        // A data request on PATH_CONTEXT carrying an empty JSON object under "json", marked
        // urgent.
        val req = PutDataMapRequest.create(PhoneWearBridge.PATH_CONTEXT)
            .apply { dataMap.putString("json", "{}") }.asPutDataRequest().setUrgent()
        // await suspends until the Task completes and rethrows its failure, so a failed
        // putDataItem fails the test; the stored item's URI path must match the request.
        assertEquals(PhoneWearBridge.PATH_CONTEXT, Wearable.getDataClient(ctx).putDataItem(req).await().uri.path)
        // sendMessage completes with an Int; for node "node" it is expected to be 0.
        assertEquals(0, Wearable.getMessageClient(ctx).sendMessage("node", PhoneWearBridge.PATH_ANSWER, ByteArray(0)).await())
        // No assertion: pushNow passes by returning without throwing.
        PhoneWearBridge.pushNow(ctx)
    }

    @Test fun dailyReminderPostsWithItsRouteAndNoneWhenOff() = runBlocking {
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // With default preferences syncDaily is expected to enqueue exactly one work item;
        // single() fails on zero or several.
        NotifyScheduler.syncDaily(ctx)
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork().single().state)
        assertEquals(ListenableWorker.Result.success(), DailyReminderWorker(ctx, workerParams()).doWork())
        // 1001 is the notification id the worker posts under;
        // shadowOf(posted.contentIntent).savedIntent exposes the intent the notification opens.
        val posted = shadowOf(nm).getNotification(1001)
        assertEquals("interestGrow", shadowOf(posted.contentIntent).savedIntent.getStringExtra("zyb_route"))

        // Clears the first notification so the final size check counts only what the second run
        // posts.
        nm.cancelAll()
        NotifyPrefs.setDaily(ctx, false)
        // The run above queued the next day's reminder behind itself; switching off cancels both.
        assertEquals(setOf(WorkInfo.State.CANCELLED), dailyWork().map { it.state }.toSet())
        // Run again with the setting off; its Result is not checked, only that nothing is posted.
        DailyReminderWorker(ctx, workerParams()).doWork()
        assertEquals(0, shadowOf(nm).allNotifications.size)
    }

    /**
     * get() blocks on the future; the name must match the unique work name NotifyScheduler
     * enqueues under.
     */
    private fun dailyWork() = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("zyb_daily_reminder").get()
}

/** Parameters to run a worker's doWork directly, as WorkManager would hand them over. */
internal fun workerParams(data: Data = Data.EMPTY): WorkerParameters {
    // One single-thread executor serves both as the background executor and behind
    // WorkManagerTaskExecutor.
    val executor = Executors.newSingleThreadExecutor()
    // No tags, run attempt count and generation of 0, and the caller's input data, as for a first
    // attempt.
    return WorkerParameters(
        UUID.randomUUID(), data, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
        Dispatchers.Default, WorkManagerTaskExecutor(executor),
        object : WorkerFactory() {
            // Returns null for every class: the tests construct their workers themselves.
            override fun createWorker(
                appContext: Context, workerClassName: String, workerParameters: WorkerParameters,
            ): ListenableWorker? = null
        },
        ProgressUpdater { _, _, _ -> SettableFuture.create<Void>() },
        ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>() },
    )
}
