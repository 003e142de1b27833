/*
 * Logs in with the phone number and the code held in the code state, and shows progress in tip. It
 * calls onSuccess once the server accepts, while a failure shows an error tip and skips onSuccess.
 */
package com.dalrovel.student.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n

internal suspend fun submitPhoneLogin(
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
    tip.value = L10n.t(context, "login_loading")
    try {
        // Reads code.value at call time, so the code typed just before submitting is the one sent.
        api.loginByPhone(digits, code.value)
        tip.value = L10n.t(context, "login_ok")
        // onSuccess runs while loading is still true, and finally clears it afterwards. An
        // Exception thrown by onSuccess itself is also caught and shown as a login failure.
        onSuccess()
    } catch (e: Exception) {
        tip.value = e.message ?: L10n.t(context, "login_fail")
        tipError.value = true
    } finally {
        loading.value = false
    }
}
