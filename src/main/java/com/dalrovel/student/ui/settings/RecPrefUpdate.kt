/*
 * Sends the recommendation setting to the API from a coroutine. It then clears the busy flag,
 * changes the on state only if the call succeeded, and shows a short toast with the result.
 */
package com.dalrovel.student.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n

import kotlinx.coroutines.CoroutineScope

internal class RecPrefUpdate(
    private val on: Boolean,
    private val context: Context,
    private val api: ApiClient,
    private val recBusy: MutableState<Boolean>,
    private val recOn: MutableState<Boolean>,
    private val locale: MutableState<AppAppearancePrefs.UiLocale>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching turns any exception from setRecPref into a failure result, so nothing is
        // thrown out of this action.
        val success = runCatching { api.setRecPref(on) }.isSuccess
        // The busy flag is cleared whether the call succeeds or fails.
        recBusy.value = false
        if (success) {
            recOn.value = on
        }
        // Failure is checked first; otherwise the message follows the value that was sent.
        val message = if (!success) "设置失败，请稍后重试"
        else if (on) "已开启个性化推荐"
        else "已关闭个性化推荐，浏览记录已删除"
        Toast.makeText(context, L10n.tz(locale.value, message), Toast.LENGTH_SHORT).show()
    }
}
