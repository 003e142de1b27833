/*
 * Renders the AI fill-assist panel of the graduate form as a height-capped scrolling column driven
 * entirely by Compose state that the caller owns and passes in. Outside samples mode the user can
 * type an extra instruction and press regenerate, which launches runAssist in the supplied scope
 * with the form fields, busy, error, options and remaining-count states. This panel only reads
 * those states: a spinner while busy, otherwise an error or empty message, then one
 * GraduateOptionRow card per option. Each row also receives the form, draft and step states.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

// AI 助填内容：说明、补充指令、生成结果列表与今日剩余次数
internal class GraduateAiAssistContent(
    private val palette: AppearancePalette,
    private val hint: String,
    private val session: GradAISession,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val aiInstruction: MutableState<String>,
    private val context: Context,
    private val aiBusy: MutableState<Boolean>,
    private val fields: SnapshotStateMap<String, String>,
    private val aiError: MutableState<String?>,
    private val aiOptions: MutableState<List<GradAIOption>>,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val aiRemaining: MutableState<Int?>,
    private val draftPrefs: SharedPreferences,
    private val tokenStore: TokenStore,
    private val aiSession: MutableState<GradAISession?>,
    private val notice: MutableState<String?>,
    private val phase: MutableIntState,
    private val loadingProfile: MutableState<Boolean>,
    private val saveJob: MutableState<Job?>,
    private val draftId: MutableState<String>,
    private val step: MutableIntState,
    private val savingDraft: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val draftSaved: MutableState<Boolean>,
    private val drafts: MutableState<List<JSONObject>>,
    private val aiGenerating: MutableState<Boolean>
) {
    /**
     * Declared as an operator so the owner can render the panel by calling the instance directly;
     * it recomposes whenever any MutableState it reads changes.
     */
    @Composable
    operator fun invoke() {
        // The 460 dp cap plus vertical scrolling keeps a long option list inside a bounded area
        // instead of stretching the surrounding layout.
        Column(
            modifier = Modifier
                .heightIn(max = 460.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                hint,
                color = palette.textSecondary,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
            // Only the exact mode "samples" hides the instruction box and regenerate button; any
            // other value, including an empty string, counts as generation mode.
            if (session.mode != "samples") {
                // Delegating to the shared aiInstruction state keeps the typed text outside this
                // object, and runAssist receives that same state.
                var instruction by aiInstruction
                // Input is cut to 200 characters on every change, so pasting 250 characters keeps
                // only the first 200.
                OutlinedTextField(
                    value = instruction,
                    onValueChange = { instruction = it.take(200) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = palette.textPrimary, fontSize = 13.sp),
                    placeholder = { PromptLabel(context) }
                )
                // The button is disabled while aiBusy is true, so it cannot start a second
                // runAssist while one is still marked busy.
                GradCapsule(
                    tz(context, "重新生成"),
                    true,
                    !aiBusy.value,
                    onClick = { getOnGenerate().invoke() }
                )
            }
            // The branches are ordered so busy hides any error, and an error hides the empty-list
            // message.
            if (aiBusy.value) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = ZybColors.primary)
                    // The waiting text depends on the mode: loading samples versus AI writing.
                    Text(
                        tz(context, if (session.mode == "samples") {
                            "正在加载范例…"
                        } else {
                            "AI 正在撰写，约 10–30 秒…"
                        }),
                        color = palette.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                }
            } else if (aiError.value != null) {
                // The elvis fallback only satisfies nullability, because aiError.value is read
                // again here after the null check.
                Text(
                    tz(context, aiError.value ?: ""),
                    color = ZybColors.danger,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W600
                )
            } else if (aiOptions.value.isEmpty()) {
                // Shown only when nothing is busy, there is no error and the option list is empty.
                Text(
                    tz(context, "暂无内容，请稍后再试"),
                    color = palette.textMuted,
                    fontSize = 13.sp
                )
            }
            // Options are drawn whenever not busy, independently of aiError, so a non-empty list
            // from an earlier run still appears under an error message.
            if (!aiBusy.value) {
                for ((index, option) in aiOptions.value.withIndex()) {
                    // Every option gets its own elevated card, and a new GraduateOptionRow is
                    // built on each recomposition with the option's position in the list.
                    LuxSurface(
                        padding = 16.dp,
                        elevated = true,
                        cornerRadius = 12.dp,
                        content = {
                            with(GraduateOptionRow(
                                index, option, palette, scope, api, draftPrefs, tokenStore, session, context,
                                fields, aiSession, notice, phase, loadingProfile, saveJob, draftId, step, type,
                                crossMajor, savingDraft, pendingSave, draftSaved, drafts
                            )) { invoke() }
                        }
                    )
                }
            }
            // This note appears only in samples mode, while aiGenerating is true.
            if (session.mode == "samples" && aiGenerating.value) {
                Text(
                    tz(context, "AI 正在为该方向生成更多范例，稍后再打开查看"),
                    color = palette.textMuted,
                    fontSize = 12.sp
                )
            }
            if (session.mode != "samples") {
                // A null count hides the line entirely, while zero is still shown; the {0}
                // placeholder in the text is filled with this number.
                val remaining = aiRemaining.value
                if (remaining != null) {
                    Text(
                        tz(context, "今日还可使用 {0} 次 AI 填写辅助", remaining),
                        color = palette.textMuted,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }

    /**
     * Returns a fresh lambda; each click launches a separate coroutine in the caller's scope, so
     * the work's lifetime follows that scope rather than this object.
     */
    private fun getOnGenerate(): () -> Unit {
        return {
            scope.launch {
                // The session passed here is the one fixed at construction, not the current value
                // of aiSession.
                runAssist(fields, aiBusy, aiError, aiOptions, type, crossMajor, aiInstruction, api, aiRemaining, session)
            }
        }
    }
}
