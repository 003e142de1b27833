/*
 * Asks the server to rewrite one report section using the user's trimmed instruction. On success
 * it passes the new content to onUpdated and then closes through onDismiss. busy is raised and the
 * old error cleared before the request, and busy is lowered in finally on every path.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient

internal suspend fun runSectionRegen(
    api: ApiClient,
    taskId: String,
    sectionKey: String,
    failRegen: String,
    onUpdated: (String, Int?, Boolean) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    errorText: MutableState<String?>,
    instruction: MutableState<String>
) {
    busy.value = true; errorText.value = null
    try {
        val regenJson = api.regenerateReportSection(taskId, sectionKey, instruction.value.trim())
        val content = regenJson.optString("content")
        // Blank or missing content counts as a failure, and the dialog stays open.
        if (content.isBlank()) {
            errorText.value = failRegen
        } else {
            // remaining is null when the key is absent, so it stays distinct from a real zero, and
            // canRevert defaults to true.
            onUpdated(content, if (regenJson.has("remaining")) regenJson.optInt("remaining") else null, regenJson.optBoolean("canRevert", true))
            onDismiss()
        }
    } catch (e: Exception) {
        errorText.value = e.message?.takeIf { m -> m.isNotBlank() } ?: failRegen
    } finally {
        busy.value = false
    }
}
