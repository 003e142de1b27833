package com.dalrovel.student.notify

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dalrovel.student.wear.PhoneWearBridge
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * WorkManager 排程：每日学习提醒（一次性任务，到点后由 DailyReminderWorker 自己排下一次）与
 * 报告进度追踪（每个 taskId 一条 ReportWatchWorker）。
 */
object NotifyScheduler {
    private const val DAILY = "zyb_daily_reminder"

    /** 按 NotifyPrefs 重排每日提醒：关闭则取消，开启则排到下一个提醒时刻。 */
    fun syncDaily(ctx: Context) {
        if (!NotifyPrefs.dailyEnabled(ctx)) {
            WorkManager.getInstance(ctx.applicationContext).cancelUniqueWork(DAILY)
            return
        }
        enqueueDaily(ctx, ExistingWorkPolicy.REPLACE)
    }

    /**
     * Called by the running DailyReminderWorker itself, so the next run is appended behind it
     * instead of replacing (and cancelling) it.
     */
    fun scheduleNextDaily(ctx: Context) {
        if (!NotifyPrefs.dailyEnabled(ctx)) return
        enqueueDaily(ctx, ExistingWorkPolicy.APPEND_OR_REPLACE)
    }

    private fun enqueueDaily(ctx: Context, policy: ExistingWorkPolicy) {
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, NotifyPrefs.dailyHour(ctx))
            set(Calendar.MINUTE, NotifyPrefs.dailyMinute(ctx))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Today's time already passed (or is now): the next one is tomorrow.
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        val req = OneTimeWorkRequest.Builder(DailyReminderWorker::class.java)
            .setInitialDelay(next.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(ctx.applicationContext).enqueueUniqueWork(DAILY, policy, req)
    }

    /** 报告提交后开始追踪进度；同一 taskId 已在追踪则不重复。 */
    fun trackReport(ctx: Context, taskId: String, kind: String, title: String) {
        if (taskId.isBlank()) return
        // The watch learns of the task here; ReportWatchWorker then updates its progress.
        PhoneWearBridge.noteTask(ctx, taskId, kind, title)
        val req = OneTimeWorkRequest.Builder(ReportWatchWorker::class.java)
            .setInputData(ReportWatchWorker.input(taskId, kind, title))
            .build()
        WorkManager.getInstance(ctx.applicationContext)
            .enqueueUniqueWork("zyb_report_$taskId", ExistingWorkPolicy.KEEP, req)
    }
}
