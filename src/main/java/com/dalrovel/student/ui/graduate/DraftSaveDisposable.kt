/*
 * Ties a local draft save to the end of a Compose DisposableEffect. When the effect is disposed,
 * it checks the shared form state and, if the checks pass, hands the fields, draft id, step, type,
 * cross-major flag and draftPrefs to saveLocal.
 */
package com.dalrovel.student.ui.graduate

import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.TokenStore

internal class DraftSaveDisposable(
    private val fields: SnapshotStateMap<String, String>,
    private val phase: MutableIntState,
    private val draftPrefs: SharedPreferences,
    private val draftId: MutableState<String>,
    private val step: MutableIntState,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val tokenStore: TokenStore,
) : DisposableEffectResult {
    // Keeps a partly filled form locally when the screen goes away during editing.
    override fun dispose() {
        // Both conditions must hold: a nonzero phase skips the save, and a form whose values are
        // all empty or blank saves nothing, so an untouched form leaves no draft.
        if (phase.intValue == 0 && fields.values.any { it.isNotBlank() })
            saveLocal(draftPrefs, draftId, step, fields, type, crossMajor, tokenStore)
    }
}
