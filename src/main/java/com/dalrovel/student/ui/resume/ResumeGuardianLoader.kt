/*
 * Fetches the resume detail and stores its guardian object in the shared state; if the request
 * throws, the state stays unchanged.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient

import org.json.JSONObject

suspend fun loadResumeGuardian(
    api: ApiClient,
    resumeId: String,
    guardian: MutableState<JSONObject?>,
) {
    runCatching { api.resumeDetail(resumeId) }.onSuccess { detail ->
        guardian.value = detail.optJSONObject("guardian")
    }
}
