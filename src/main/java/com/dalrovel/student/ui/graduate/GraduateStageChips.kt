/*
 * Shows the stage picker as a chip group built from STAGES, with the selected value read from the
 * currentStage entry of fields. Picking a chip sends the chosen value to setField under the
 * currentStage key, along with the draft, save, profile and step states it needs.
 */
package com.dalrovel.student.ui.graduate

import android.content.SharedPreferences

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.json.JSONObject

@Composable
internal fun GraduateStageChips(fields: SnapshotStateMap<String, String>, scope: CoroutineScope, draftPrefs: SharedPreferences, tokenStore: TokenStore, api: ApiClient, phase: MutableIntState, loadingProfile: MutableState<Boolean>, saveJob: MutableState<Job?>, draftId: MutableState<String>, step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>, pendingSave: MutableState<Boolean>, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>) {
    // A missing currentStage entry falls back to an empty string, so GradChips gets an empty
    // value, not null, until a stage is picked.
    GradChips("", STAGES, fields["currentStage"] ?: "", { setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "currentStage", it) })
}
