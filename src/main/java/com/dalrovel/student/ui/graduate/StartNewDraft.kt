/*
 * Starts a fresh graduate draft in a fixed order. The current form is first saved remotely. Then
 * the draft id and saved flag are reset, the form is refilled from near-empty data, and the local
 * copy is cleared.
 */
package com.dalrovel.student.ui.graduate

import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

import org.json.JSONObject

internal suspend fun startNewDraft(
    fields: SnapshotStateMap<String, String>,
    tokenStore: TokenStore,
    phase: MutableIntState,
    loadingProfile: MutableState<Boolean>,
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
    suggestions: MutableState<List<JSONObject>>,
    suggestKey: MutableState<String>,
) {
    // This runs before draftId is cleared, so saveRemote still works with the old draft's id.
    saveRemote(fields, tokenStore, phase, loadingProfile, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
    draftId.value = ""
    draftSaved.value = false
    // The new data holds a single key, the current type value, so only the type is kept from the
    // previous form.
    applyData(fields, type, crossMajor, step, suggestions, suggestKey, JSONObject().put("type", type.value), 0)
    // The local copy is cleared last, after saveRemote has returned.
    clearLocal(draftPrefs, tokenStore)
}
