/*
 * Creates the app's three notification channels and builds, posts and cancels notifications. A
 * notification made by builder opens the launcher activity with a route extra when tapped. post
 * calls ensure before each notify, so callers need not create the channels first. reportId maps
 * into 0x10000..0x1FFFF and noticeId into 0x20000..0x2FFFF, because the hash is masked to 16 bits.
 * For example, a hash of -1 masks to 0xFFFF, which gives 0x2FFFF for a notice.
 */
package com.dalrovel.student.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalrovel.student.R
import com.dalrovel.student.prefs.L10n

/**
 * 通知渠道与发通知的统一入口。
 *
 * 三个渠道：study_reminder（每日学习提醒、手表转来的跳转）、report_progress（报告进度与结果）、
 * site_notice（站点公告）。点通知打开应用首屏，并带上 "zyb_route" 交给 MainActivity 转发路由。
 */
object NotifyChannels {

    /** 建渠道；重复调用只会更新名称（随当前语言）。 */
    fun ensure(ctx: Context) {
        val nm = NotificationManagerCompat.from(ctx)
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder("study_reminder", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(L10n.tz(ctx, "每日学习提醒"))
                .setDescription(L10n.tz(ctx, "每天固定时间的学习提醒"))
                .build())
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder("report_progress", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(L10n.tz(ctx, "报告进度"))
                .setDescription(L10n.tz(ctx, "报告生成进度与结果"))
                .build())
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder("site_notice", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(L10n.tz(ctx, "公告"))
                .build())
    }

    /**
     * The tap opens the launcher activity (MainActivity, singleTop) with the route extra. The
     * request code is the notification id, so each notification keeps its own route.
     */
    fun builder(
        ctx: Context, channelId: String, title: String, text: String, route: String, id: Int,
    ): NotificationCompat.Builder {
        // BigTextStyle repeats the text so a long body can expand instead of being cut to one
        // line. Auto-cancel removes the notification when it is tapped.
        val b = NotificationCompat.Builder(ctx, channelId)
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
        // If the package has no launch intent, the notification is built without a tap action.
        ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { open ->
            open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("zyb_route", route)
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so reposting under the same id carries the new route. FLAG_IMMUTABLE
            // keeps the intent unmodifiable by the system or other apps.
            b.setContentIntent(PendingIntent.getActivity(
                ctx, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        return b
    }

    fun post(ctx: Context, id: Int, builder: NotificationCompat.Builder) {
        ensure(ctx)
        // Without the notification permission (API 33+) the system refuses; nothing to retry.
        runCatching { NotificationManagerCompat.from(ctx).notify(id, builder.build()) }
    }

    fun cancel(ctx: Context, id: Int) {
        NotificationManagerCompat.from(ctx).cancel(id)
    }

    /** 公告通知 id：按公告 id 散列到自己的区间，不与 1001（每日）/1201（手表）相撞。 */
    fun noticeId(id: String): Int = 0x20000 + (id.hashCode() and 0xFFFF)

    /** 报告进度通知 id：同一 taskId 的进度与结果共用一个 id。 */
    fun reportId(taskId: String): Int = 0x10000 + (taskId.hashCode() and 0xFFFF)
}
