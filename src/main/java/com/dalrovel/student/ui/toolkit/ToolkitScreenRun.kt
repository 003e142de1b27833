/*
 * Posts a toolkit request for a click handler. The public overload raises busy and launches a
 * coroutine in the given scope. The private suspend overload stores the JSON response under key in
 * out, or shows a toast on failure, then lowers busy.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

private suspend fun runRequest(
    out: SnapshotStateMap<String, JSONObject>,
    key: String,
    api: ApiClient,
    path: String,
    body: JSONObject,
    context: Context,
    busy: MutableState<Boolean>
) {
    try {
        // On failure, out keeps whatever was already stored under key.
        out[key] = api.toolkitPost(path, body)
    } catch (e: Exception) {
        Toast.makeText(context, tz(context, e.message?.takeIf { it.isNotBlank() } ?: "\u8ba1\u7b97\u5931\u8d25"), Toast.LENGTH_SHORT).show()
    }
    busy.value = false
}

/** Called from click handlers: marks busy, then posts in scope and stores the result under key. */
internal fun runRequest(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    out: SnapshotStateMap<String, JSONObject>,
    api: ApiClient,
    context: Context,
    key: String,
    path: String,
    body: JSONObject,
) {
    // The flag is set before launching, so it is up before the coroutine can run and reset it.
    busy.value = true
    scope.launch { runRequest(out, key, api, path, body, context, busy) }
}
