/*
 * Turns an update-check JSON object into an AppUpdateInfo, or null when no update is offered.
 */
package com.dalrovel.student.ui.update

import org.json.JSONObject

object AppUpdateParser {
    fun fromCheck(data: JSONObject?): AppUpdateInfo? {
        // Null input, a missing or false hasUpdate, or no latest object all yield null.
        if (data == null || !data.optBoolean("hasUpdate", false)) return null
        val latest = data.optJSONObject("latest") ?: return null
        // Forced if either top level or latest sets forceUpdate; blank names and titles get
        // default labels.
        return AppUpdateInfo(
            versionName = latest.optString("versionName").ifBlank { "新版本" },
            versionCode = latest.optInt("versionCode", 0),
            title = latest.optString("title").ifBlank { "发现新版本" },
            changelog = latest.optString("changelog"),
            downloadUrl = latest.optString("downloadUrl"),
            storeUrl = latest.optString("storeUrl"),
            forceUpdate = data.optBoolean("forceUpdate", false) || latest.optBoolean("forceUpdate", false)
        )
    }
}
