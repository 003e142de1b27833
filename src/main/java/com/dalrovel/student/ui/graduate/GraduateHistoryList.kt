/*
 * Shows recent entries from the history state as rows, each with a title and a tappable status
 * capsule. Tapping a capsule reopens that entry's task. A completed entry loads its stored result
 * in a coroutine on the given scope. Any other status, failed included, restarts polling through
 * startPolling, which gets the shared progress, result and history states along with the task id.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.AppearancePalette

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.collections.take

import org.json.JSONObject

@Composable
internal fun GraduateHistoryList(history: MutableState<List<JSONObject>>, palette: AppearancePalette, scope: CoroutineScope, api: ApiClient, context: Context, errorText: MutableState<String?>, taskId: MutableState<String>, sections: SnapshotStateList<GradSection>, summary: MutableState<String>, choices: MutableState<List<GradChoice>>, regenRemaining: MutableIntState, disclaimer: MutableState<String>, phase: MutableIntState, pollJob: MutableState<Job?>, progress: MutableIntState, progressMessage: MutableState<String>, elapsed: MutableIntState, logs: MutableState<List<String>>) {
    // take(5) limits the list to the first five entries; a shorter list shows every entry, and an
    // empty one draws nothing.
    history.value.take(5).forEach { item ->
        val st = item.str("status")
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the row's free width so the capsule keeps its own size,
            // and maxLines = 1 keeps every row one line tall.
            Text(item.str("title"), color = palette.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, maxLines = 1, modifier = Modifier.weight(1f))
            // A status other than completed or failed, such as an empty one, gets the in-progress
            // label. The flags come out as (true, true) for completed, (false, false) for failed
            // and (false, true) otherwise.
            GradCapsule(tz(context, when (st) {"completed" -> "已完成"; "failed" -> "失败"; else -> "生成中"}), st == "completed", st != "failed") {
                // The old error is cleared before either path starts, so a stale message does not
                // stay over the reopened task.
                errorText.value = null
                val tid = item.str("taskId")
                // Only the completed path sets taskId here; the polling path passes both the
                // taskId state and tid on to startPolling.
                if (st == "completed") { taskId.value = tid; scope.launch { loadResult(api, sections, summary, choices, regenRemaining, disclaimer, errorText, phase, tid) } }
                else startPolling(scope, pollJob, taskId, progress, progressMessage, elapsed, logs, phase, api, errorText, sections, summary, choices, regenRemaining, disclaimer, history, tid)
            }
        }
    }
}
