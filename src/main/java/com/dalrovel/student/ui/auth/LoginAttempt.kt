/*
 * Runs one phone-and-code login as a suspend call and drives Compose state around it: the loading
 * flag and a progress tip first, then either a success tip and the success callback or an error
 * tip.
 */
package com.dalrovel.student.ui.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n

/**
 * 登录尝试：后台发起手机号登录 → 成功回调；失败展示异常信息。
 */
internal suspend fun loginAttempt(
    context: Context,
    api: ApiClient,
    digits: String,
    onSuccess: () -> Unit,
    loading: MutableState<Boolean>,
    tipError: MutableState<Boolean>,
    tip: MutableState<String>,
    code: MutableState<String>,
) {
    loading.value = true
    tipError.value = false
    tip.value = L10n.tz(context, "正在登录…")      // 给出可见的进行中反馈
    try {
        // If loginByPhone throws, the success tip and onSuccess are skipped and the catch branch
        // shows the error instead.
        api.loginByPhone(digits, code.value)
        tip.value = L10n.tz(context, "登录成功")
        onSuccess()
    } catch (e: Exception) {
        // 优先展示异常信息，无信息时用默认文案
        tip.value = e.message ?: L10n.t(context, "login_fail")
        tipError.value = true
    } finally {
        // The finally block runs on both success and failure, so loading is cleared either way.
        loading.value = false
    }
}
