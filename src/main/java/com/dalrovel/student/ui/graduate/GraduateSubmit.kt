/*
 * Submits a graduate planning payload and then acts on the task id the server returns. With an id,
 * it updates the monthly quota counters, registers a report notification, drops the submitted
 * draft and its local copy, resets the step to 0 and hands the id to startPolling. A response
 * without an id sets an error. A failed call also sets an error, unless its message marks the
 * monthly quota as used up: then the remaining count is zeroed and the upsell is shown. submitting
 * is cleared once the outcome has been handled.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyScheduler
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

suspend fun submitGraduate(api: ApiClient, payload: JSONObject, context: Context, errorText: MutableState<String?>, monthRemaining: MutableState<Int?>, monthUsed: MutableIntState, type: MutableState<String>, draftId: MutableState<String>, drafts: MutableState<List<JSONObject>>, draftSaved: MutableState<Boolean>, draftPrefs: SharedPreferences, tokenStore: TokenStore, step: MutableIntState, scope: CoroutineScope, pollJob: MutableState<Job?>, taskId: MutableState<String>, progress: MutableIntState, progressMessage: MutableState<String>, elapsed: MutableIntState, logs: MutableState<List<String>>, phase: MutableIntState, sections: SnapshotStateList<GradSection>, summary: MutableState<String>, choices: MutableState<List<GradChoice>>, regenRemaining: MutableIntState, disclaimer: MutableState<String>, history: MutableState<List<JSONObject>>, upsell: MutableState<Pair<String, String?>?>, submitting: MutableState<Boolean>) {
    runCatching { api.submitGraduateReport(payload) }.onSuccess { res ->
        val tid = res.str("taskId")
        if (tid.isNotEmpty()) {
            // A null remaining count means the quota is unknown, so it stays null. A count of 0 is
            // never lowered further, and a count of 3 becomes 2.
            monthRemaining.value?.let { if (it > 0) monthRemaining.value = it - 1 }
            monthUsed.intValue += 1
            // Finds the label by matching the type code against the first element of each TYPES
            // pair. An unknown code gives an empty label.
            val lbl = TYPES.find { it.first == type.value }?.second.orEmpty()
            // Blank parts are filtered out before joining, so an empty label leaves only the
            // second title, with no leading " · ".
            NotifyScheduler.trackReport(context, tid, "graduate", listOf(L10n.tz(context, lbl), L10n.tz(context, "规划报告")).filter { it.isNotBlank() }.joinToString(" · "))
            // The submitted draft no longer needs to be kept.
            if (draftId.value.isNotBlank()) drafts.value = drafts.value.filter { it.str("id") != draftId.value }
            // This must run after the filter above, because that filter still reads the old
            // draftId to know which draft to remove.
            draftId.value = ""; draftSaved.value = false; clearLocal(draftPrefs, tokenStore)
            step.intValue = 0
            startPolling(scope, pollJob, taskId, progress, progressMessage, elapsed, logs, phase, api, errorText, sections, summary, choices, regenRemaining, disclaimer, history, tid)
        } else errorText.value = "创建规划任务失败，请稍后再试"
    }.onFailure {
        // A null message becomes "" for the quota check, and the exception's own text for the
        // error, so the error is never null.
        val m = it.message ?: ""
        // Monthly quota exhausted: show the upsell instead of an error.
        if (m.contains("已用完")) { monthRemaining.value = 0; upsell.value = "month" to m } else errorText.value = it.message ?: it.toString()
    }
    // Runs after either callback, so the submit control is released whether the call succeeded or
    // failed.
    submitting.value = false
}
