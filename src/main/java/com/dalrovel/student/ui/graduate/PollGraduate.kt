/*
 * Polls a graduate task's progress and copies the progress, message, elapsed seconds and non-blank
 * log messages into Compose state on each round. A "completed" status loads the result and stops.
 * A "failed" status shows the error, resets phase to 0, reloads history and stops. A failed
 * request only sets the error text, and the loop retries after the delay.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

// Polls the task every 3 seconds until it is completed or has failed.
suspend fun pollGraduate(id: String, api: ApiClient, errorText: MutableState<String?>, progress: MutableIntState, progressMessage: MutableState<String>, elapsed: MutableIntState, logs: MutableState<List<String>>, sections: SnapshotStateList<GradSection>, summary: MutableState<String>, choices: MutableState<List<GradChoice>>, regenRemaining: MutableIntState, disclaimer: MutableState<String>, phase: MutableIntState, history: MutableState<List<JSONObject>>) {
    while (true) {
        // The exception is turned into null, so a network error shows text but does not end
        // polling.
        val p = try { api.graduateProgress(id) } catch (e: Throwable) { errorText.value = e.message ?: e.toString(); null }
        if (p != null) {
            progress.intValue = p.optIntCompat("progress")
            progressMessage.value = p.str("message")
            elapsed.intValue = p.optIntCompat("elapsedSeconds")
            val arr = p.optJSONArray("logs") ?: JSONArray()
            // The log list is replaced in full each round rather than appended to. Entries that
            // are not objects, or whose message is blank, are skipped.
            logs.value = (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.str("message")?.takeIf { m -> m.isNotBlank() } }
            val st = p.str("status")
            if (st == "completed") { loadResult(api, sections, summary, choices, regenRemaining, disclaimer, errorText, phase, id); break }
            // A blank error text falls back to the default message.
            if (st == "failed") { errorText.value = p.str("error", "message").ifBlank { "规划生成失败，请稍后再试" }; phase.intValue = 0; loadHistory(api, history); break }
        }
        delay(3000)
    }
}
