/*
 * Applies the interest-based subject prefill and then saves the draft, always in that order.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun recommendFlowPrefillAndPersist(
    rule: GaokaoProvinceRule,
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    subjectTrack: MutableState<String>,
    regions: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    province: MutableState<String>,
    score: MutableState<String>,
    step: MutableIntState,
) {
    // Runs first so that the electives and subject track it fills in are what the following
    // persist call writes into the draft.
    recommendFlowScreenApplyInterestSubjectPrefill(rule, context, electiveSubjects, subjectTrack)
    // Arguments are reordered here to match the persist call's parameter order, which differs from
    // this function's own.
    recommendFlowScreenPersistDraft(context, electiveSubjects, regions, interests, province, score, subjectTrack, step)
}
