/*
 * Saves the draft, then moves on to template picking with the same resume id. Save progress,
 * titles and tips flow through the MutableState holders that are passed in.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

/**
 * 保存草稿，成功后回调 onTemplates 进入模板选择。
 */
internal suspend fun saveAndPickTemplate(
    onTemplates: (resumeId: String) -> Unit,
    resumeId: String, d: ResumeDraft, api: ApiClient, ctx: Context,
    onNeedLogin: () -> Unit, savedJson: MutableState<String>,
    title: MutableState<String>, savedTitle: MutableState<String>,
    busy: MutableState<Boolean>,
    guardian: MutableState<JSONObject?>,
    tip: MutableState<String>,
) {
    // saveResume returns a Boolean. On false the callback is skipped, so the editor stays open.
    if (saveResume(d, api, resumeId, ctx, onNeedLogin, savedJson,
            title, savedTitle, busy, guardian, tip)) {
        onTemplates(resumeId)
    }
}
