/*
 * Renders the notification part of the settings screen. It shows an on/off pair for the daily
 * reminder, with preset time chips that appear only while the reminder is on, and a separate
 * on/off pair for report notifications. When needed, it adds a hint with a button that opens the
 * system notification settings for this app. All state comes from the caller as MutableState
 * holders, which this code reads and writes through delegates. Every choice first updates that
 * state and then saves it through NotifyPrefs, and turning either switch on also runs the
 * permission check.
 */
package com.dalrovel.student.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dalrovel.student.notify.NotifyPrefs
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun NotifySettingsContent(
    localeState: MutableState<AppAppearancePrefs.UiLocale>,
    ctx: Context,
    notifyPermission: ManagedActivityResultLauncher<String, Boolean>,
    dailyOnState: MutableState<Boolean>,
    remindHourState: MutableState<Int>,
    remindMinuteState: MutableState<Int>,
    notifyAllowedState: MutableState<Boolean>,
    reportOnState: MutableState<Boolean>,
) {
    // Writes through these delegated vars go straight into the caller's holders, so the caller and
    // this section recompose from the same values.
    val locale by localeState
    var dailyOn by dailyOnState
    var remindHour by remindHourState
    var remindMinute by remindMinuteState
    var notifyAllowed by notifyAllowedState
    var reportOn by reportOnState

    // Records whether notifications may be posted and asks for the runtime permission on API 33+
    fun ensureNotifyPermission() {
        // Below API 33 there is no runtime notification permission, so the result counts as
        // granted without any check.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        // This is set before any dialog is answered, so on a fresh request it stays false and the
        // hint below shows until something outside this function updates the holder.
        notifyAllowed = granted
        // The version is tested again so that only API 33+ reaches the launcher, since older
        // devices also get false here when the system check fails.
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notifyPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The current hour and minute are saved along with the flag, so turning the reminder back on
    // keeps the time chosen before.
    fun dailyOnChosen() {
        dailyOn = true
        NotifyPrefs.setDaily(ctx, true, remindHour, remindMinute)
        ensureNotifyPermission()
    }

    // Always saves the reminder as enabled, because these chips are only shown while the daily
    // reminder is on.
    fun timeChosen(h: Int, m: Int) {
        remindHour = h
        remindMinute = m
        NotifyPrefs.setDaily(ctx, true, h, m)
        Toast.makeText(ctx, L10n.t(locale, "saved"), Toast.LENGTH_SHORT).show()
    }


    // 每日提醒开关 + 提醒字段（仅「开启」时展开）
    Text(L10n.tz(locale, "每日学习提醒"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ChoiceChip(L10n.tz(locale, "开启"), dailyOn, onClick = { dailyOnChosen() })
        // The off branch saves only the disabled flag and does not touch the stored hour and
        // minute.
        ChoiceChip(L10n.tz(locale, "不提醒"), !dailyOn, onClick = { dailyOn = false; NotifyPrefs.setDaily(ctx, false) })
    }
    if (dailyOn) {
        Spacer(Modifier.height(10.dp))

        Text(L10n.tz(locale, "提醒时间"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is selected only when both hour and minute match, so a stored time that is
            // not among the presets leaves every chip unselected.
            NotifyPrefs.PRESETS.forEach { (h, m) ->
                ChoiceChip(
                    NotifyPrefs.timeLabel(h, m),
                    selected = remindHour == h && remindMinute == m,
                    icon = Icons.Default.Schedule,
                    onClick = { timeChosen(h, m) },
                )
            }
        }
    }

    // ── 任务完成报告：独立于每日提醒的两档开关 ──
    Spacer(Modifier.height(10.dp))
    Text(L10n.tz(locale, "报告进度通知"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // This switch is independent of the daily one: it saves its own flag and also asks for
        // permission when turned on.
        ChoiceChip(L10n.tz(locale, "开启"), reportOn, onClick = {
            reportOn = true
            NotifyPrefs.setReportEnabled(ctx, true)
            ensureNotifyPermission()
        })
        ChoiceChip(L10n.tz(locale, "不提醒"), !reportOn, onClick = {
            reportOn = false; NotifyPrefs.setReportEnabled(ctx, false)
        })
    }

    // 通知受限提示（任一提醒开启但系统通知权限未开）
    if ((dailyOn || reportOn) && !notifyAllowed) {
        Spacer(Modifier.height(10.dp))
        Text(
            L10n.tz(locale, "通知权限未开启，请到系统设置中允许智愿宝发送通知"),
            fontSize = 12.sp,
            color = ZybColors.textMuted,
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = {
                ctx.startActivity(
                    android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, ctx.packageName),
                )
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
        ) { Text(L10n.tz(locale, "去系统设置")) }
    }
}
