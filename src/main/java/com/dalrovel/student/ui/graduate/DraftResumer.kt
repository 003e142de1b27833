/*
 * Holds one draft id together with the screen's form, step, suggestion, error and notice state
 * holders, so resuming can be started later without gathering them again. Calling resume passes
 * everything on to graduateScreenResumeDraft.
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

// Resumes the draft with the given id, restoring the form state it captured.
private class DraftResumer(
    private val id: String,
    private val api: ApiClient,
    private val saveJob: MutableState<Job?>,
    private val draftId: MutableState<String>,
    private val fields: SnapshotStateMap<String, String>,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val step: MutableIntState,
    private val suggestions: MutableState<List<JSONObject>>,
    private val suggestKey: MutableState<String>,
    private val draftPrefs: SharedPreferences,
    private val tokenStore: TokenStore,
    private val errorText: MutableState<String?>,
    private val scope: CoroutineScope,
    private val notice: MutableState<String?>
) {
    /**
     * The arguments must follow graduateScreenResumeDraft's parameter order, where the id comes
     * last, not first as in the constructor. The state holders are passed as the same objects, so
     * changes made there show up on the screen.
     */
    suspend fun resume() = graduateScreenResumeDraft(api, saveJob, draftId, fields, type, crossMajor, step, suggestions, suggestKey, draftPrefs, tokenStore, errorText, scope, notice, id)
}
