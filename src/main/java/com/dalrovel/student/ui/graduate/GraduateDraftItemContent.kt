/*
 * Renders the saved graduate-application drafts as a list of rows, followed by a button that
 * starts a new draft. The class holds references to the screen's shared state holders, and
 * invoke() draws the rows from them. Each row either marks the draft being edited or offers to
 * resume it through graduateScreenResumeDraft in a coroutine. The delete icon only records the
 * draft's id. The new-draft button hands every holder to newDraft. Because the same MutableState
 * objects are shared with the rest of the screen, writes made here are seen there and cause
 * recomposition.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.AppearancePalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Owns none of this state. Each parameter is a reference to a holder created elsewhere, and the
 * class passes them on to the resume and new-draft helpers.
 */
internal class GraduateDraftItemContent(
    private val scope: CoroutineScope,
    private val draftPrefs: SharedPreferences,
    private val tokenStore: TokenStore,
    private val api: ApiClient,
    private val drafts: MutableState<List<JSONObject>>,
    private val context: Context,
    private val palette: AppearancePalette,
    private val draftId: MutableState<String>,
    private val saveJob: MutableState<Job?>,
    private val fields: SnapshotStateMap<String, String>,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val step: MutableIntState,
    private val suggestions: MutableState<List<JSONObject>>,
    private val suggestKey: MutableState<String>,
    private val errorText: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val deleteDraftId: MutableState<String>,
    private val phase: MutableIntState,
    private val loadingProfile: MutableState<Boolean>,
    private val savingDraft: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val draftSaved: MutableState<Boolean>,
) {
    /**
     * Declared as an operator so that an instance can be called like a composable function, for
     * example content().
     */
    @Composable
    operator fun invoke() {
        // Binds each property to a local of the same name. The locals point to the same state
        // objects, so reads and writes below still reach the shared holders.
        val scope = this.scope
        val draftPrefs = this.draftPrefs
        val tokenStore = this.tokenStore
        val api = this.api
        val drafts = this.drafts
        val context = this.context
        val palette = this.palette
        val draftId = this.draftId
        val saveJob = this.saveJob
        val fields = this.fields
        val type = this.type
        val crossMajor = this.crossMajor
        val step = this.step
        val suggestions = this.suggestions
        val suggestKey = this.suggestKey
        val errorText = this.errorText
        val notice = this.notice
        val deleteDraftId = this.deleteDraftId
        val phase = this.phase
        val loadingProfile = this.loadingProfile
        val savingDraft = this.savingDraft
        val pendingSave = this.pendingSave
        val draftSaved = this.draftSaved
        // Shows at most the first five drafts, in list order. With eight drafts, the last three
        // get no row here. With an empty list no rows appear, but the new-draft button below still
        // shows.
        drafts.value.take(5).forEach { draft ->
            val id = draft.str("id")
            // Builds the grey subtitle from the localized type label (only if non-blank), the step
            // shown as 1-based, and the update time. Blank parts are dropped so that no empty
            // segment sits between separators. For example, a stored step of 2 reads as step 3 of
            // 4.
            val metaParts = listOf<String>(
                draft.str("typeLabel").takeIf { it.isNotBlank() }?.let { context.localized(it) }.orEmpty(),
                context.localized("第 {0} / 4 步", draft.optIntCompat("step") + 1),
                fmtDraftTime(draft.optLong("updateTime")),
            ).filter { it.isNotBlank() }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the text column take all leftover width, which pushes the
                // capsule and delete button to the row's end.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // A blank title falls back to the localized untitled-draft label. maxLines
                    // keeps the row to one line.
                    Text(
                        draft.str("title").ifBlank { context.localized("未命名草稿") },
                        color = palette.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                    // Joins the remaining parts with a middle dot, so two parts give "A · B" and
                    // one part shows with no separator.
                    Text(metaParts.joinToString(" · "), color = palette.textMuted, fontSize = 11.sp, maxLines = 1)
                }
                // The row matching the current draftId gets a capsule with an empty click handler.
                // This keeps the open draft from being reloaded over itself.
                if (draftId.value == id) {
                    GradCapsule(context.localized("正在编辑"), active = true, fillWidth = false, onClick = {})
                } else {
                    GradCapsule(
                        context.localized("继续填写"),
                        active = true,
                        onClick = {
                            scope.launch {
                                // Runs inside a coroutine launched on scope, so the click handler
                                // returns at once. Scope is passed on as well, which lets the
                                // helper start further work of its own.
                                graduateScreenResumeDraft(
                                    id = id,
                                    api = api,
                                    saveJob = saveJob,
                                    draftId = draftId,
                                    fields = fields,
                                    type = type,
                                    crossMajor = crossMajor,
                                    step = step,
                                    suggestions = suggestions,
                                    suggestKey = suggestKey,
                                    draftPrefs = draftPrefs,
                                    tokenStore = tokenStore,
                                    errorText = errorText,
                                    scope = scope,
                                    notice = notice,
                                )
                            }
                        },
                    )
                }
                // No deletion happens here. The click only stores the row's id in deleteDraftId
                // for whatever part of the screen observes it.
                IconButton(
                    onClick = { deleteDraftId.value = id },
                    modifier = Modifier.size(34.dp),
                ) {
                    // deleteIcon returns a composable lambda, and the trailing () draws it inside
                    // the button.
                    deleteIcon(palette = palette, context = context)()
                }
            }
        }
        // Always shown below the rows. It passes drafts along with the editing state, so newDraft
        // can reset the form and update the list from one place.
        GradCapsule(
            "+ " + context.localized("新建一份"),
            active = false,
            onClick = {
                newDraft(
                    scope = scope,
                    saveJob = saveJob,
                    fields = fields,
                    tokenStore = tokenStore,
                    phase = phase,
                    loadingProfile = loadingProfile,
                    draftPrefs = draftPrefs,
                    draftId = draftId,
                    step = step,
                    type = type,
                    crossMajor = crossMajor,
                    savingDraft = savingDraft,
                    pendingSave = pendingSave,
                    api = api,
                    draftSaved = draftSaved,
                    drafts = drafts,
                    suggestions = suggestions,
                    suggestKey = suggestKey,
                )
            },
        )
    }
}
