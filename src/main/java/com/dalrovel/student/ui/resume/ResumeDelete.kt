package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import org.json.JSONObject

// Deletes the resume, then reloads the list; an expired login asks for a new one.
suspend fun deleteResume(client: ApiClient, r: JSONObject, onNeedLogin: () -> Unit, context: Context, loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>, tip: MutableState<String>) {
    // The reload runs only after the delete succeeds; UnauthorizedException is caught before
    // Exception or it would land in the tip.
    try { client.resumeDelete(r.optString("resumeId")); loadResumes(client, onNeedLogin, context, loading, rows, tip) }
    catch (_: UnauthorizedException) { onNeedLogin() }
    catch (e: Exception) { tip.value = errText(context, e, "操作失败，请稍后再试") }
}
