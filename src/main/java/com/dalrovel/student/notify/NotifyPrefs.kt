/*
 * Stores notification settings in the private SharedPreferences file "zyb_notify". When nothing is
 * stored, daily reminders are on at 20:00 and report notifications are on. setDaily writes the
 * enabled flag, hour and minute in one edit and then calls NotifyScheduler.syncDaily, so the
 * reminder is rescheduled right after each change. setReportEnabled schedules nothing.
 */
package com.dalrovel.student.notify

import android.content.Context
import java.util.Locale

/**
 * 通知设置：每日学习提醒（开关 + 时间）与报告进度通知开关。
 * 设置页与手表都经这里写入；每日提醒一改就按新设置重排。
 */
object NotifyPrefs {
    private const val PREFS = "zyb_notify"
    private const val K_DAILY = "daily_enabled"
    private const val K_HOUR = "daily_hour"
    private const val K_MINUTE = "daily_minute"
    private const val K_REPORT = "report_enabled"

    /** 设置页可选的提醒时间 (hour, minute)。 */
    val PRESETS: List<Pair<Int, Int>> = listOf(7 to 0, 12 to 30, 17 to 30, 20 to 0, 21 to 30)

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun dailyEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(K_DAILY, true)
    fun dailyHour(ctx: Context): Int = prefs(ctx).getInt(K_HOUR, 20)
    fun dailyMinute(ctx: Context): Int = prefs(ctx).getInt(K_MINUTE, 0)
    fun reportEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(K_REPORT, true)

    /** Leaving out the time keeps the stored one, so switching off and on again keeps it. */
    fun setDaily(
        ctx: Context, enabled: Boolean, hour: Int = dailyHour(ctx), minute: Int = dailyMinute(ctx),
    ) {
        // apply writes to disk later but updates the in-memory preferences at once, so syncDaily
        // reads the new values right away.
        prefs(ctx).edit().putBoolean(K_DAILY, enabled)
            .putInt(K_HOUR, hour).putInt(K_MINUTE, minute).apply()
        NotifyScheduler.syncDaily(ctx)
    }

    fun setReportEnabled(ctx: Context, enabled: Boolean) {
        prefs(ctx).edit().putBoolean(K_REPORT, enabled).apply()
    }

    /** 例如 (7, 0) → "07:00"。 */
    fun timeLabel(h: Int, m: Int): String = String.format(Locale.ROOT, "%02d:%02d", h, m)
}
