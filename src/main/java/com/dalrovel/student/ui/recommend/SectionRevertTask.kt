/*
 * Reverts one report section and keeps the caller's busy and error state in step. On non-blank
 * content it passes the remaining count and canRevert flag to onUpdated, then closes through
 * onDismiss.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient

internal suspend fun revertSection(
    api: ApiClient, taskId: String, sectionKey: String, failRevert: String,
    onUpdated: (String, Int?, Boolean) -> Unit, onDismiss: () -> Unit,
    busy: MutableState<Boolean>, errorText: MutableState<String?>,
) {
    // Clearing the old error first stops an earlier failure text from showing during this attempt.
    busy.value = true; errorText.value = null
    try {
        val res = api.revertReportSection(taskId, sectionKey)
        val content = res.optString("content")
        if (content.isBlank()) { errorText.value = failRevert }
        else {
            // remaining becomes null when the key is absent, so callers can tell it apart from a
            // real count, and canRevert falls back to false.
            onUpdated(content, if (res.has("remaining")) res.optInt("remaining") else null, res.optBoolean("canRevert", false))
            onDismiss()
        }
    } catch (e: Exception) {
        // Fall back to the generic failure text when the exception carries no usable message
        errorText.value = e.message?.takeIf { it.isNotBlank() } ?: failRevert
    } finally { busy.value = false }
}
