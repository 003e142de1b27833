/*
 * Requests a journey report for the stage, province, city and score, then passes the returned task
 * and product ids to onPayReport. It returns true only when taskId is non-blank and the callback
 * ran; any exception yields false.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitJourneyReport(
    api: ApiClient,
    stage: K12Stage,
    onPayReport: (String, String) -> Unit,
    province: MutableState<String>,
    city: MutableState<String>,
    score: MutableState<String>
): Boolean {
    return runCatching {
        val response = api.generateJourneyReport(
            stage.key,
            province.value,
            city.value,
            score.value
        )
        val taskId = response.optString("taskId")
        // A blank productId falls back to the stage's own reportProductId.
        val productId = response.optString("productId").ifBlank { stage.reportProductId }
        if (taskId.isBlank()) {
            false
        } else {
            // Navigation must run on the main thread, while this runs on IO.
            withContext(Dispatchers.Main) { onPayReport(taskId, productId) }
            true
        }
    }.getOrDefault(false)
}
