/*
 * Saves the current recommendation form state as a draft and, unlike the prefill-and-persist path,
 * applies no subject prefill first.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun recommendFlowSaveDraft(
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    regions: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    province: MutableState<String>,
    score: MutableState<String>,
    subjectTrack: MutableState<String>,
    step: MutableIntState,
) {
    // Pure delegation: every field and the step index are passed through in the same order as this
    // function's parameters.
    recommendFlowScreenPersistDraft(context, electiveSubjects, regions, interests, province, score, subjectTrack, step)
}
