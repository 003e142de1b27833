/*
 * Wraps the shared loadHistory function so callers can refresh the history state with one suspend
 * load() call.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

/**
 * Loads the graduate history into [history].
 */
internal class GraduateHistoryLoader(
    private val api: ApiClient,
    private val history: MutableState<List<JSONObject>>,
) {
    suspend fun load() {
        loadHistory(api, history)
    }
}
