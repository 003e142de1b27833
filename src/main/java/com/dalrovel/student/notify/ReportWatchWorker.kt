/*
 * Polls the server for a report task's progress, sends each status to the wear bridge, and keeps a
 * notification current until the task finishes, fails or runs out of time. doWork loops through a
 * fixed order: check the time budgets, fetch and parse progress, push the status, then either
 * finish or show progress and sleep POLL_MS. Each run stops after RUN_BUDGET_MS and asks
 * WorkManager to retry. The startedAt value written once by input() survives retries, so the total
 * budget counts from enqueue. Both notification helpers use one id derived from the task id, so
 * the final notice replaces the progress one.
 */
package com.dalrovel.student.notify

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.ReportProgress
import com.dalrovel.student.data.ReportStore
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.wear.PhoneWearBridge
import kotlinx.coroutines.delay

/**
 * 推荐 / 毕业规划报告生成的进度观察器 (WorkManager)。
 *
 * 轮询 HTTP 进度查询，完成 / 失败时弹通知；用户停留在应用内时不发通知（强制的除外）。
 */
class ReportWatchWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val taskId = inputData.getString(K_TASK).orEmpty()
        // A blank or missing task id fails at once, because there is nothing to poll.
        if (taskId.isBlank()) return Result.failure()

        val kind = inputData.getString(K_KIND).orEmpty()
        val title = inputData.getString(K_TITLE).orEmpty()
            .ifBlank { L10n.tz(ctx, "报告进度") }
        // If no start time was passed, it falls back to now, so the total budget then counts from
        // this run only.
        val startedAt = inputData.getLong(K_STARTED, System.currentTimeMillis())

        // The id is derived from the task id, so it is the same on every retry and each run
        // updates the same notification.
        val nid = NotifyChannels.reportId(taskId)
        val graduate = kind == "graduate"
        // 通知跳转路由: 毕业规划 → graduate, 志愿推荐 → report:<taskId>.
        val route = if (graduate) "graduate" else "report:$taskId"
        val api = ApiClient(ctx, TokenStore(ctx))
        val deadline = System.currentTimeMillis() + RUN_BUDGET_MS
        // 预计完成时间, 仅在首次拿到 estimated 时记录
        var expectedAt = 0L

        while (true) {
            // The deadline is per run. For example, a retry that starts 25 minutes after enqueue
            // stops at 33 minutes. Since 33 is not under 30, it posts the final notice instead of
            // retrying.
            if (System.currentTimeMillis() >= deadline) {
                // 单次执行预算耗尽，交给 WorkManager 续跑（保留总超时兜底）。
                if (System.currentTimeMillis() - startedAt < TOTAL_BUDGET_MS) {
                    return Result.retry()
                }
                finish(ctx, nid, title, L10n.tz(ctx, "报告预计已生成，点击查看"),
                    route = if (graduate) "graduate" else "myReports", force = true)
                return Result.success()
            }

            val p = try {
                ReportProgress.parse(
                    if (graduate) api.graduateProgress(taskId)
                    else api.recommendProgress(taskId),
                )
            } catch (e: UnauthorizedException) {
                // 登录失效: 撤掉进度通知并结束追踪
                NotifyChannels.cancel(ctx, nid)
                // Returning failure rather than retry stops WorkManager from scheduling this task
                // again.
                return Result.failure()
            } catch (e: Exception) {
                // A null result skips the status handling below and polls again after the delay.
                // The run deadline still bounds these repeats.
                null // 瞬时网络异常, 下轮重试即可
            }

            if (p != null) {
                val status = when {
                    p.isFinished -> "completed"
                    p.isFailed -> "failed"
                    else -> "processing"
                }
                // A finished task always reports 100. A failed task reports whatever progress the
                // server last gave.
                PhoneWearBridge.updateTask(
                    ctx,
                    taskId,
                    status,
                    if (p.isFinished) 100 else p.progress,
                )

                if (expectedAt == 0L && p.estimated > 0) {
                    expectedAt = startedAt + (p.estimated + 60) * 1000L
                }

                when {
                    p.isFinished -> {
                        // Only recommendation tasks are recorded in ReportStore. Graduation plans
                        // skip it.
                        if (!graduate) ReportStore.update(ctx, taskId, "completed")
                        finish(ctx, nid, title, L10n.tz(ctx, "报告已生成，点击查看"),
                            route = route)
                        return Result.success()
                    }
                    p.isFailed -> {
                        if (!graduate) ReportStore.update(ctx, taskId, "failed")
                        // On failure the notice opens the recommend screen instead of the report
                        // itself.
                        finish(ctx, nid, title, L10n.tz(ctx, "报告生成失败，点击重试"),
                            route = if (graduate) "graduate" else "recommend")
                        return Result.success()
                    }
                    else -> showProgress(ctx, nid, title, p.progress.coerceIn(0, 100), route)
                }
            }

            // delay suspends, so cancelling the work ends the loop here.
            delay(POLL_MS)
        }
    }

    private fun showProgress(c: Context, id: Int, title: String, pct: Int, route: String) {
        // With report notifications turned off, only the wear update and the polling still happen.
        if (!NotifyPrefs.reportEnabled(c)) return
        if (AppForeground.visible) return // 应用在前台时不显示进度通知
        // A pct of 0 makes the bar indeterminate, so it animates until the server reports real
        // progress.
        val b = NotifyChannels.builder(
            c, "report_progress", title, L10n.tz(c, "报告生成中 {0}%", pct), route, id,
        )
            .setProgress(100, pct, pct <= 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        NotifyChannels.post(c, id, b)
    }

    private fun finish(c: Context, id: Int, title: String, text: String, route: String, force: Boolean = false) {
        // The progress notification is removed before any check. It therefore never lingers, even
        // when nothing new is posted.
        NotifyChannels.cancel(c, id)
        if (!NotifyPrefs.reportEnabled(c)) return
        // 用户在应用内时不发通知, force 时除外。
        if (AppForeground.visible && !force) return
        val b = NotifyChannels.builder(c, "report_progress", title, text, route, id)
        NotifyChannels.post(c, id, b)
    }

    companion object {
        const val K_TASK = "taskId"
        const val K_KIND = "kind"
        const val K_TITLE = "title"
        const val K_STARTED = "startedAt"

        // 轮询间隔
        private const val POLL_MS = 5_000L

        // 单次 Worker 执行的预算上限(ms), 超出后交给 WorkManager 续跑(总上限见 TOTAL_BUDGET_MS)。
        private const val RUN_BUDGET_MS = 8 * 60_000L
        // 追踪总超时, 超过后按预计已生成发出通知并结束。
        private const val TOTAL_BUDGET_MS = 30 * 60_000L

        /**
         * startedAt is stamped when this is called, so build the input at enqueue time. The kind
         * "graduate" selects the graduation endpoints, and any other kind uses the recommend path.
         */
        fun input(taskId: String, kind: String, title: String): Data =
            workDataOf(K_TASK to taskId, K_KIND to kind, K_TITLE to title,
                K_STARTED to System.currentTimeMillis())
    }
}
