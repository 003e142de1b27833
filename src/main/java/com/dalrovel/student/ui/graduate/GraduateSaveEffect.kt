/*
 * Hands the full draft state, stores and API client to scheduleSave, but only after the profile
 * load has finished.
 */
package com.dalrovel.student.ui.graduate

import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.json.JSONObject

internal suspend fun graduateSaveEffect(
    loadingProfile: MutableState<Boolean>,
    scope: CoroutineScope,
    phase: MutableIntState,
    saveJob: MutableState<Job?>,
    fields: SnapshotStateMap<String, String>,
    tokenStore: TokenStore,
    draftPrefs: SharedPreferences,
    draftId: MutableState<String>,
    step: MutableIntState,
    type: MutableState<String>,
    crossMajor: MutableState<Boolean>,
    savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>,
    api: ApiClient,
    draftSaved: MutableState<Boolean>,
    drafts: MutableState<List<JSONObject>>,
) {
    // While loadingProfile is true, graduateInitEffect is still filling the fields from the server
    // and the local draft. Saving now would store an incomplete form, so no save is scheduled, and
    // saveJob and the draft flags stay unchanged.
    if (readLoadingProfile(loadingProfile)) return
    scheduleSave(
        scope,
        phase,
        loadingProfile,
        saveJob,
        fields,
        tokenStore,
        draftPrefs,
        draftId,
        step,
        type,
        crossMajor,
        savingDraft,
        pendingSave,
        api,
        draftSaved,
        drafts,
    )
}
