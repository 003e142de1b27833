/*
 * Fetches the template for the city in zkCity and stores the response in zkTpl. If the template's
 * totalScore is positive, it is rounded and copied into zkTotal.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

internal suspend fun loadZk(
    api: ApiClient,
    zkCity: MutableState<String>,
    zkTpl: MutableState<JSONObject?>,
    zkTotal: MutableState<String>
) {
    // A failed request clears the template.
    zkTpl.value = runCatching {
        api.toolkitGet("zhongkao/template", mapOf("city" to zkCity.value))
    }.getOrNull()
    val t = zkTpl.value?.optJSONObject("template")
    val v = t?.optDouble("totalScore", 0.0) ?: 0.0
    // A missing or zero total leaves zkTotal as it was, and 649.5 becomes "650".
    if (v > 0) zkTotal.value = Math.round(v).toString()
}
