/*
 * Toggles one task's check-in for a date of a plan and stores the plan the server returns.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import org.json.JSONObject

internal suspend fun studyCheckin(
    api: ApiClient, p: JSONObject, date: String, t: JSONObject,
    done: Boolean, plan: MutableState<JSONObject?>, context: Context
) {
    try {
        // Sends the inverse of done, so a done task is unchecked and an open one checked.
        val o = api.studyCheckin(str(p, "planId"), date, str(t, "key"), !done)
        plan.value = o
    } catch (e: Exception) {
        // On failure the plan state keeps its previous value.
        toast(context, "打卡失败")
    }
}
