/*
 * Wraps a call to applySuggestion in a one-argument function object, so it can be passed anywhere
 * a (String) -> Unit callback is expected. It captures the shared screen state when it is built,
 * and each call forwards that state in a fixed order with the incoming string last.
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

/**
 * Because the class extends the function type, an instance can be called like a lambda, for
 * example handler("key").
 */
internal class GraduateScreenSuggestLambda(
    private val fields: SnapshotStateMap<String, String>,
    private val scope: CoroutineScope,
    private val step: MutableIntState,
    private val errorText: MutableState<String?>,
    private val suggestKey: MutableState<String>,
    private val tokenStore: TokenStore,
    private val draftPrefs: SharedPreferences,
    private val suggestions: MutableState<List<JSONObject>>,
    private val progress: MutableIntState,
    private val saveJob: MutableState<Job?>,
    private val loadingProfile: MutableState<Boolean>,
    private val draftId: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val api: ApiClient,
    private val draftSaved: MutableState<Boolean>,
    private val drafts: MutableState<List<JSONObject>>
) : ((String) -> Unit) {

    /**
     * The string is passed to applySuggestion unchanged and unchecked, so an empty string arrives
     * there as is.
     */
    override fun invoke(it: String) {
        applySuggestion(
            fields,
            scope,
            step,
            errorText,
            suggestKey,
            tokenStore,
            draftPrefs,
            suggestions,
            progress,
            saveJob,
            loadingProfile,
            draftId,
            crossMajor,
            api,
            draftSaved,
            drafts,
            it
        )
    }
}
