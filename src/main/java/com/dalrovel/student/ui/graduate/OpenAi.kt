/*
 * Routes an AI panel request by mode. The shared Compose states, session and API client go to
 * either loadSamples or runAssist, and each of the two receives a different subset of those
 * states.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dalrovel.student.data.ApiClient

internal suspend fun openAi(
    mode: String,
    session: GradAISession,
    fields: SnapshotStateMap<String, String>,
    aiBusy: MutableState<Boolean>,
    aiError: MutableState<String?>,
    api: ApiClient,
    type: MutableState<String>,
    aiOptions: MutableState<List<GradAIOption>>,
    aiGenerating: MutableState<Boolean>,
    sampleCategory: MutableState<String>,
    crossMajor: MutableState<Boolean>,
    aiInstruction: MutableState<String>,
    aiRemaining: MutableState<Int?>,
) {
    // Only the exact string "samples" loads samples; every other mode, including an empty or
    // misspelled one, goes to runAssist.
    if (mode == "samples") loadSamples(fields, aiBusy, aiError, api, type, aiOptions, aiGenerating, sampleCategory, session)
    else runAssist(fields, aiBusy, aiError, aiOptions, type, crossMajor, aiInstruction, api, aiRemaining, session)
}
