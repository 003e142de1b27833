/*
 * Sends a fresh login code to the same phone number, following the same steps as requestPhoneCode.
 * loading is set around the call, tip and tipError show progress and result, and only a successful
 * send restarts countdown at 60.
 */
package com.dalrovel.student.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n

internal suspend fun resendPhoneCode(
    context: Context,
    api: ApiClient,
    digits: String,
    loading: MutableState<Boolean>,
    tipError: MutableState<Boolean>,
    tip: MutableState<String>,
    countdown: MutableIntState,
) {
    loading.value = true
    tipError.value = false
    tip.value = L10n.tz(context, "正在发送验证码…")
    try {
        api.sendPhoneCode(digits)
        tip.value = L10n.tz(context, "验证码已发送，5 分钟内有效")
        tipError.value = false
        // Reached only when sendPhoneCode returns without throwing, so a failed resend leaves the
        // countdown unchanged.
        countdown.intValue = 60
    } catch (e: Exception) {
        tip.value = e.message ?: L10n.tz(context, "发送失败")
        tipError.value = true
    } finally {
        // Runs after the catch block as well, so a failed resend still clears loading.
        loading.value = false
    }
}
