/*
 * Fetches qualification data for the selected type, which may be null, into qual; a thrown error
 * stores null and replaces any earlier result.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient

import org.json.JSONObject

internal suspend fun loadQual(api: ApiClient, kgType: MutableState<String?>, qual: MutableState<JSONObject?>) {
    val q = runCatching { api.toolkitGet("kg/qualification", mapOf("type" to kgType.value)) }.getOrNull()
    qual.value = q
}
