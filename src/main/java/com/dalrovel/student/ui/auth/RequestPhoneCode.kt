/*
 * Asks the server to send a login code to a phone number and reports progress through shared
 * Compose state. loading brackets the call, tip and tipError describe the outcome, and countdown
 * is set only on success.
 */
package com.dalrovel.student.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n

internal suspend fun requestPhoneCode(
    context: Context,
    api: ApiClient,
    digits: String,
    loading: MutableState<Boolean>,
    tipError: MutableState<Boolean>,
    tip: MutableState<String>,
    countdown: MutableIntState,
) {
    // The finally block clears this flag, so loading returns to false both on success and after
    // any Exception.
    loading.value = true
    tipError.value = false
    tip.value = L10n.tz(context, "正在发送验证码…")
    try {
        api.sendPhoneCode(digits)
        tip.value = L10n.tz(context, "验证码已发送，5 分钟内有效")
        tipError.value = false
        countdown.intValue = 60
    } catch (e: Exception) {
        // Shows the exception's own message when there is one, and a fallback tip otherwise. On
        // failure, countdown keeps its previous value.
        tip.value = e.message ?: L10n.tz(context, "发送失败")
        tipError.value = true
    } finally {
        loading.value = false
    }
}
