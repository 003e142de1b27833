/*
 * Fetches the plan for the current method and discipline into kbData; if the call throws, null is
 * stored and any earlier plan is cleared.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient

import org.json.JSONObject

internal suspend fun loadKaobo(
    api: ApiClient,
    kbMethod: MutableState<String>,
    kbDisc: MutableState<String>,
    kbData: MutableState<JSONObject?>,
) {
    val p = runCatching { api.toolkitGet("kaobo/plan", mapOf("method" to kbMethod.value, "discipline" to kbDisc.value)) }.getOrNull()
    kbData.value = p
}
