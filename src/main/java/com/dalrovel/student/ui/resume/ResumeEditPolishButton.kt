/*
 * Draws a button that either raises the guardian notice or saves the resume and then asks the API
 * to polish it. Shared MutableState holders carry the results: polish gets the response, tip any
 * error text, and busy disables the button while work runs. A save that returns false ends the
 * flow before the polish call.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.launch

internal class ResumeEditPolishButton(
    private val guardianBlock: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: com.dalrovel.student.data.ApiClient,
    private val resumeId: String,
    private val context: android.content.Context,
    private val onNeedLogin: () -> Unit,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val showGuardian: androidx.compose.runtime.MutableState<Boolean>,
    private val draft: ResumeDraft,
    private val savedJson: androidx.compose.runtime.MutableState<String>,
    private val title: androidx.compose.runtime.MutableState<String>,
    private val savedTitle: androidx.compose.runtime.MutableState<String>,
    private val guardian: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
    private val tip: androidx.compose.runtime.MutableState<String>,
    private val polish: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
) {
    @Composable
    operator fun invoke() {
        // When guardianBlock is true, a click only sets showGuardian and launches no coroutine, so
        // neither save nor polish runs.
        TextButton(onClick = {
            if (guardianBlock) showGuardian.value = true
            else scope.launch {
                // The resume is saved first; polishing only runs when the save succeeded
                if (!saveResume(draft, api, resumeId, context, onNeedLogin, savedJson, title, savedTitle, busy, guardian, tip)) return@launch
                // Set only after saveResume returns; the finally block clears it on every outcome,
                // re-enabling the button.
                busy.value = true
                // The UnauthorizedException catch comes first so login failures call onNeedLogin
                // instead of becoming tip text; other exceptions go through errText with a
                // fallback message.
                try { polish.value = api.resumePolish(resumeId) }
                catch (e: UnauthorizedException) { onNeedLogin() }
                catch (e: Exception) { tip.value = errText(context, e, "AI 润色暂时不可用，请稍后再试") }
                finally { busy.value = false }
            }
        }, enabled = !busy.value) {
            Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp)); Text(L10n.tz(context, "AI 润色"))
        }
    }
}
