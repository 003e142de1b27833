/*
 * Saves the recommend flow's answers and current step when the user goes back one page. The caller
 * lowers step before launching this, so the stored draft reopens on the earlier page.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Same call as recommendFlowSaveDraft: persists the flow state without applying the subject
 * prefill.
 */
internal suspend fun recommendFlowSaveDraftOnBack(
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    regions: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    province: MutableState<String>,
    score: MutableState<String>,
    subjectTrack: MutableState<String>,
    step: MutableIntState,
) {
    recommendFlowScreenPersistDraft(context, electiveSubjects, regions, interests, province, score, subjectTrack, step)
}
