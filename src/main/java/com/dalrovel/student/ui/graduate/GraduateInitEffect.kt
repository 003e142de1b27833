/*
 * Builds the starting state of the graduate form from the server and from local storage, then
 * decides which task result, if any, to show. It fetches the profile and monthly quota, restores
 * the local draft, clears the loading flag, and then loads drafts and history. Every value lives
 * in a Compose state holder passed in by the caller and is changed through read and write helpers.
 * The order matters: history must be loaded before the route task or the latest completed task is
 * looked up in it.
 */
package com.dalrovel.student.ui.graduate

import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.stringList
import com.dalrovel.student.data.str

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.json.JSONObject

internal suspend fun graduateInitEffect(
    initialTaskId: String?,
    api: ApiClient,
    fields: SnapshotStateMap<String, String>,
    monthRemaining: MutableState<Int?>,
    monthLimit: MutableIntState,
    monthUsed: MutableIntState,
    type: MutableState<String>,
    crossMajor: MutableState<Boolean>,
    draftPrefs: SharedPreferences,
    tokenStore: TokenStore,
    draftId: MutableState<String>,
    step: MutableIntState,
    suggestions: MutableState<List<JSONObject>>,
    suggestKey: MutableState<String>,
    loadingProfile: MutableState<Boolean>,
    drafts: MutableState<List<JSONObject>>,
    history: MutableState<List<JSONObject>>,
    latestPrompted: MutableState<Boolean>,
    scope: CoroutineScope,
    pollJob: MutableState<Job?>,
    taskId: MutableState<String>,
    progress: MutableIntState,
    progressMessage: MutableState<String>,
    elapsed: MutableIntState,
    logs: MutableState<List<String>>,
    phase: MutableIntState,
    errorText: MutableState<String?>,
    sections: SnapshotStateList<GradSection>,
    summary: MutableState<String>,
    choices: MutableState<List<GradChoice>>,
    regenRemaining: MutableIntState,
    disclaimer: MutableState<String>,
    latestPrompt: MutableState<JSONObject?>,
) {
    // runCatching swallows a failed profile request, so the fields then come only from the local
    // restore below.
    api.runCatching { graduateProfile() }.getOrNull()?.let { data ->
        data.optJSONObject("monthlyQuota")?.let { quota ->
            writeMonthRemaining(monthRemaining, if (quota.optBoolean("unlimited")) -1 else quota.optIntCompat("remaining"))
            writeMonthLimit(monthLimit, quota.optIntCompat("limit"))
            writeMonthUsed(monthUsed, quota.optIntCompat("used"))
        }
        val profile = data.optJSONObject("profile") ?: JSONObject()
        profile.keys().forEach { key ->
            if (key == "type" || key == "targetCities" || key == "crossMajor") return@forEach
            val value = profile.optString(key)
            // Android's optString returns the text "null" for a JSON null, so blank values and
            // that text are never copied into the fields.
            if (value.isNotBlank() && value != "null") fields[key] = value
        }
        // A list such as ["A","B"] is stored as "A,B", and an empty list leaves the field
        // unchanged.
        profile.stringList("targetCities").takeIf { it.isNotEmpty() }?.let { fields["targetCities"] = it.joinToString(",") }
        // The type is kept only if it matches the first element of some entry in TYPES.
        profile.str("type").takeIf { value -> TYPES.any { it.first == value } }?.let { writeType(type, it) }
        // crossMajor is true only when the profile holds exactly the string 是.
        writeCrossMajor(crossMajor, profile.str("crossMajor") == "是")
    }
    restoreLocal(draftPrefs, tokenStore, draftId, fields, type, crossMajor, step, suggestions, suggestKey)
    writeLoadingProfile(loadingProfile, false)
    loadDrafts(tokenStore, api, drafts)
    loadHistory(api, history)

    // A null or blank task id from navigation means no task was requested.
    val routeTask = initialTaskId?.trim().orEmpty()
    if (routeTask.isNotBlank()) {
        // Setting this flag first stops the latest-result prompt further down from also appearing.
        writeLatestPrompted(latestPrompted, true)
        val taskData = readHistory(history).firstOrNull { it.str("taskId") == routeTask }
        // A task found in history that is neither completed nor failed is polled. A missing or
        // finished task has its result loaded directly.
        if (taskData != null && taskData.str("status") != "completed" && taskData.str("status") != "failed") {
            startPolling(scope, pollJob, taskId, progress, progressMessage, elapsed, logs, phase, api, errorText, sections, summary, choices, regenRemaining, disclaimer, history, routeTask)
        } else {
            writeTaskId(taskId, routeTask)
            loadResult(api, sections, summary, choices, regenRemaining, disclaimer, errorText, phase, routeTask)
        }
    }

    // The first history entry is treated as the latest task.
    val latest = readHistory(history).firstOrNull()
    if (
        !readLatestPrompted(latestPrompted) &&
        readPhase(phase) == 0 &&
        latest != null &&
        latest.str("status") == "completed" &&
        latest.str("taskId").isNotBlank()
    ) {
        writeLatestPrompted(latestPrompted, true)
        writeLatestPrompt(latestPrompt, latest)
    }
}
