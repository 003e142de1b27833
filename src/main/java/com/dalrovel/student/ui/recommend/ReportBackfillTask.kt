/*
 * Asks the server to backfill a task's analysis sections and merges any returned content into
 * sectionOverrides, under the local keys of RecommendBundle.ANALYSIS_SECTION_KEYS. backfillBusy is
 * only lowered here, in finally, whether the request succeeds or throws.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.RecommendBundle

internal suspend fun runReportBackfill(
    api: ApiClient,
    taskId: String,
    backfillFailText: String,
    sectionOverrides: MutableState<Map<String, String>>,
    backfillError: MutableState<String?>,
    backfillDone: MutableState<Boolean>,
    backfillBusy: MutableState<Boolean>
) {
    try {
        val backfillJson = api.backfillReportSections(taskId)
        val sectionsJson = backfillJson.optJSONObject("sections")
        // Only keys not yet overridden raise the map's size, so text that comes back just for keys
        // already present leaves the size unchanged and is not stored.
        val before = sectionOverrides.value.size
        val merged = sectionOverrides.value.toMutableMap()
        RecommendBundle.ANALYSIS_SECTION_KEYS.forEach { (k, backendKey) ->
            val c = sectionsJson?.optJSONObject(backendKey)?.optString("content").orEmpty()
            if (c.isNotBlank()) merged[k] = c
        }
        // Nothing new came back: report failure instead of marking the backfill done
        if (merged.size == before) {
            backfillError.value = backfillFailText
        } else {
            sectionOverrides.value = merged
            backfillDone.value = true
        }
    } catch (e: Exception) {
        // A non-blank exception message is shown as-is; otherwise the failure text from the caller
        // is used.
        backfillError.value = e.message?.takeIf { m -> m.isNotBlank() } ?: backfillFailText
    } finally {
        backfillBusy.value = false
    }
}
