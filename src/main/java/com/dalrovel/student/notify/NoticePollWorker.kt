/*
 * Polls site notices in the background and posts system notifications for push-enabled notices not
 * yet recorded as pushed, at most three per run. The first run only records the current push
 * notices as already pushed and posts nothing. Each posted id is then added to the pushed set.
 */
package com.dalrovel.student.notify

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.home.NoticeStore
import java.util.concurrent.TimeUnit

/**
 * 站点公告后台轮询（约每 30 分钟一次）：拉取新公告 → 与已推送集合比对 →
 * 仅对新增且 push=true 的公告发系统推送，单次同步上限 3 条防扰。
 * 首次运行把当前全部 push 公告 id 记为已推送（基线），避免冷启动集中轰炸历史公告。
 */
class NoticePollWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        val api = ApiClient(app, TokenStore(app))
        val notices = NoticeStore.load(api, app)
        val pushable = notices.filter { it.push }
        // 冷启动基线：记住全部 push 公告 id，本轮不推（历史公告不再补推）
        if (!NoticeStore.pushInitialized(app)) {
            NoticeStore.markPushed(app, pushable.map { it.id })
            NoticeStore.setPushInitialized(app)
            return Result.success()
        }
        val pushed = NoticeStore.pushed(app)
        // Extra new notices stay unrecorded and are picked up by later runs, in load order.
        val fresh = pushable.filter { it.id !in pushed }.take(3)
        for (n in fresh) {
            val notifId = NotifyChannels.noticeId(n.id)
            // A blank summary falls back to the title as the notification body.
            val body = n.summary.ifBlank { n.title }
            NotifyChannels.post(app, notifId, NotifyChannels.builder(
                app, "site_notice", n.title, body, "notices", notifId))
        }
        // 本轮已推送的 id 并入已推送集合，防重复扰
        NoticeStore.markPushed(app, fresh.map { it.id })
        return Result.success()
    }

    companion object {
        private const val WORK = "zyb_notice_poll"
        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequest.Builder(NoticePollWorker::class.java, 30, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves an existing request with this name untouched, so repeated calls do not
            // restart the 30-minute period. The request runs only while a network connection is
            // available.
            WorkManager.getInstance(ctx.applicationContext).enqueueUniquePeriodicWork(
                WORK, ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }
}
