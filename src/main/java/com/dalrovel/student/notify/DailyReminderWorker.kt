/*
 * Builds a study reminder from the user's current progress, posts it as notification 1001 on the
 * "study_reminder" channel, then queues the next daily run. It runs only when daily reminders are
 * enabled. buildBody returns a deep-link target and the text, checking in order: a report still
 * processing, an unfinished interest-test draft, then profile completeness.
 */
package com.dalrovel.student.notify

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.home.HomeCompleteness
import com.dalrovel.student.ui.home.HomeProfileSnapshot
import com.dalrovel.student.ui.home.cheerGreeting
import com.dalrovel.student.ui.interest.InterestEngine

/**
 * 每日学习提醒（触发后自行重新排下一次）。
 * 内容按实时进度（报告生成中 / 兴趣测评未完成 / 资料待完善），各用户不同。
 */
class DailyReminderWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Returning here skips scheduleNextDaily, so this run queues no later reminder.
        if (!NotifyPrefs.dailyEnabled(applicationContext)) return Result.success()
        // Any failure while building or posting is swallowed, so the next reminder is still
        // scheduled and the run still reports success.
        runCatching {
            val (deep, body) = buildBody(applicationContext)
            val title = L10n.tz(applicationContext, "今日学习提醒")
            val text = "$body\n" + L10n.tz(applicationContext, cheerGreeting())
            val n = NotifyChannels.builder(
                applicationContext, "study_reminder", title, text, deep, 1001)
            NotifyChannels.post(applicationContext, 1001, n)
        }
        NotifyScheduler.scheduleNextDaily(applicationContext)
        return Result.success()
    }

    private fun buildBody(ctx: Context): Pair<String, String> {
        val snap = HomeProfileSnapshot.capture(ctx, TokenStore(ctx))
        // 报告生成中：优先告诉用户进度
        if (snap.hasProcessingReport) {
            val tid = snap.latestReportTaskId.orEmpty()
            // A null or blank task id falls back to the report list instead of a specific report.
            return (if (tid.isNotBlank()) "report:$tid" else "myReports") to
                L10n.tz(ctx, "报告正在生成，点击查看进度")
        }
        // 兴趣测评草稿未完成：精确提示已答进度
        InterestEngine.loadDraft(ctx)?.let { draft ->
            val cat = draft.first
            val qs = InterestEngine.questions(cat).size.coerceAtLeast(1)
            // Both values are clamped. A saved index of 12 with 10 questions shows 10/10, and -1
            // shows 0/10. An empty question list counts as 1 total.
            val idx = draft.second.coerceIn(0, qs)
            return "interestGrow" to L10n.tz(ctx, "继续兴趣测评，已答 {0}/{1} 题", idx, qs)
        }
        // 通用兜底按完整度
        return when (snap.completeness) {
            HomeCompleteness.Empty, HomeCompleteness.HobbiesOnly ->
                "interestGrow" to L10n.tz(ctx, "完成兴趣测评，找到适合你的方向")
            HomeCompleteness.HasReport ->
                "myReports" to L10n.tz(ctx, "查看你的报告，规划下一步")
            HomeCompleteness.Tested ->
                "home" to L10n.tz(ctx, "打开智愿宝，继续你的升学规划")
        }
    }
}
