/*
 * Adds two text buttons to a top bar row. One fetches the resume's version history into versions;
 * the other hands the draft and all save state to saveResume. Both launch on the caller's
 * coroutine scope and report back only through the MutableState holders passed in, so the caller
 * owns every piece of state. Save is enabled only while dirty is true and busy is false.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable internal fun RowScope.ResumeEditTopBarActions(
    scope: CoroutineScope,
    api: ApiClient,
    resumeId: String,
    onNeedLogin: () -> Unit,
    context: Context,
    dirty: Boolean,
    versions: MutableState<List<JSONObject>>,
    tip: MutableState<String>,
    draft: ResumeDraft,
    savedJson: MutableState<String>,
    title: MutableState<String>,
    savedTitle: MutableState<String>,
    busy: MutableState<Boolean>,
    guardian: MutableState<JSONObject?>,
) {
    // Remembering the lambda keeps one onClick instance across recompositions until a key changes.
    // launch returns a Job, so the trailing Unit makes the lambda fit onClick's () -> Unit.
    val loadVersions = remember(scope, api, resumeId, onNeedLogin, context) {
        {
            scope.launch {
                try {
                    versions.value = api.resumeVersions(resumeId)
                } catch (_: UnauthorizedException) {
                    // An UnauthorizedException goes to onNeedLogin instead of showing a tip.
                    onNeedLogin()
                } catch (e: Exception) {
                    // Any other failure leaves versions as it was and sets a tip built by errText,
                    // with a load-failed fallback text.
                    tip.value = errText(context, e, "加载失败")
                }
            }
            Unit
        }
    }
    TextButton(onClick = loadVersions) {
        Text(L10n.tz(context, "历史版本"))
    }
    val saveClick = remember(scope, api, resumeId, context, onNeedLogin) {
        {
            scope.launch {
                saveResume(
                    draft,
                    api,
                    resumeId,
                    context,
                    onNeedLogin,
                    savedJson,
                    title,
                    savedTitle,
                    busy,
                    guardian,
                    tip,
                )
            }
            Unit
        }
    }
    // Reading busy.value here means the enabled state updates whenever busy changes.
    TextButton(onClick = saveClick, enabled = dirty && !busy.value) {
        Text(L10n.tz(context, "保存"))
    }
}
