/*
 * Looks up same-score destinations for the chosen year and type and publishes the response to
 * ssResult. It shows a toast when the list is empty or the call throws, then clears busy.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

internal suspend fun querySameScore(
    api: ApiClient,
    pid: Int,
    score: Int,
    context: Context,
    ssYear: MutableState<Int?>,
    ssTypeId: MutableState<String>,
    ssResult: MutableState<JSONObject?>,
    busy: MutableState<Boolean>
) {
    try {
        val y = ssYear.value
        // A blank type id is passed on as null, not as an empty string.
        val typ = ssTypeId.value.takeIf { it.isNotBlank() }
        val r = api.sameScoreDestinations(pid, score, y, typ)
        ssResult.value = r
        if (objects(r.optJSONArray("list")).isEmpty()) {
            Toast.makeText(context, tz(context, "\u6682\u65e0\u5339\u914d\u7ed3\u679c\uff0c\u53ef\u8c03\u6574\u5206\u6570\u6216\u79d1\u7c7b\u540e\u518d\u8bd5"), Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, tz(context, e.message?.takeIf { it.isNotBlank() } ?: "\u8ba1\u7b97\u5931\u8d25"), Toast.LENGTH_SHORT).show()
    }
    // This runs after success and after a caught exception, so the caller's busy flag is reset
    // either way.
    busy.value = false
}
