/*
 * Deletes one study exam by key, then reloads the shared screen state through refresh.
 */
package com.dalrovel.student.ui.study

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

internal suspend fun deleteExam(
    api: ApiClient, key: String, loading: MutableState<Boolean>,
    errorText: MutableState<String>, exams: MutableState<List<JSONObject>?>,
    diag: MutableState<JSONObject?>, plan: MutableState<JSONObject?>,
    tab: MutableState<String>
) {
    // runCatching swallows any exception, so refresh still runs when the delete call throws.
    runCatching { api.deleteStudyExam(key) }
    refresh(api, loading, errorText, exams, diag, plan, tab)
}
