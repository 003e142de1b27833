/*
 * Renders one AI suggestion from a graduate-application session as a numbered text block with two
 * action buttons. The class keeps the option, its position and a large set of shared Compose state
 * holders and services, none of which it reads while drawing. They exist only to be forwarded,
 * unchanged, to graduateScreenApplyOption when a button is tapped. The two buttons differ only in
 * the append flag they pass.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.theme.AppearancePalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/** A numbered AI suggestion with actions to append it to, or replace, the session's field. */
internal class GraduateOptionRow(
    private val index: Int,
    private val option: GradAIOption,
    private val palette: AppearancePalette,
    private val scope: CoroutineScope,
    private val client: ApiClient,
    private val preferences: SharedPreferences,
    private val store: TokenStore,
    private val session: GradAISession,
    private val context: Context,
    private val map: SnapshotStateMap<String, String>,
    private val aiSession: MutableState<GradAISession?>,
    private val notice: MutableState<String?>,
    private val phase: MutableIntState,
    private val loadingProfile: MutableState<Boolean>,
    private val saveJob: MutableState<Job?>,
    private val draftId: MutableState<String>,
    private val step: MutableIntState,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val savingDraft: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val draftSaved: MutableState<Boolean>,
    private val drafts: MutableState<List<JSONObject>>
) {
    /**
     * The extension receiver means this can only be called where a BoxScope is in scope, even
     * though the body uses no Box-specific modifiers.
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                // The index is zero-based and shown one-based, padded to two digits: index 0 gives
                // "01" and index 11 gives "12". Index 99 gives "100", since the padding sets a
                // minimum width and never truncates.
                GoldBadge(String.format("%02d", index + 1))
                Spacer(Modifier.width(10.dp))
                Text(option.content, color = palette.textPrimary, fontSize = 14.sp, lineHeight = 20.sp)
            }
            // Spacing with Alignment.End packs both buttons against the right edge, with 8dp
            // between them.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), verticalAlignment = Alignment.Top) {
                // Appends the option to the field named by the session given at construction, not
                // to whatever aiSession holds when the button is tapped.
                GradCapsule(graduateScreenLabel(context, "追加"), active = false, onClick = { graduateScreenApplyOption(map, scope, client, aiSession, notice, phase, loadingProfile, saveJob, store, preferences, draftId, step, type, crossMajor, savingDraft, pendingSave, draftSaved, drafts, option, session.field, append = true) })
                // Replaces the field's text instead of appending, and is drawn in the active style
                // so it stands out as the primary action.
                GradCapsule(graduateScreenLabel(context, "替换"), active = true, onClick = { graduateScreenApplyOption(map, scope, client, aiSession, notice, phase, loadingProfile, saveJob, store, preferences, draftId, step, type, crossMajor, savingDraft, pendingSave, draftSaved, drafts, option, session.field, append = false) })
            }
        }
    }
}
