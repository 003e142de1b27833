/*
 * Picks the onboarding guide for the graduate screen from the phase and profile-loading flag,
 * clearing the guide key when neither case matches.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dalrovel.student.ui.guide.CloudGuideCatalog

import kotlinx.coroutines.delay

internal suspend fun graduateGuideEffect(
    context: Context,
    phase: MutableIntState,
    loadingProfile: MutableState<Boolean>,
    guideKey: MutableState<String?>,
) {
    val key = when {
        readPhase(phase) == 0 && !readLoadingProfile(loadingProfile) -> "android-graduate-form"
        readPhase(phase) == 2 -> "android-graduate-result"
        else -> null
    }
    if (key == null) return writeGuideKey(guideKey, null)
    if (!CloudGuideCatalog.shouldShow(context, key)) return
    // The key is written only after this 500 ms delay, and delay is cancellable, so a cancelled
    // coroutine never writes it.
    delay(500)
    writeGuideKey(guideKey, key)
}
