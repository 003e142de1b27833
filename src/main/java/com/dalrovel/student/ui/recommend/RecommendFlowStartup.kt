/*
 * Each source fills only what earlier ones left blank: values the caller already set win over the
 * draft, and the draft wins over the profile province.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.RecommendDraftStore
import com.dalrovel.student.ui.interest.InterestEngine
import com.dalrovel.student.ui.toolkit.PROVINCES

// Restores the saved draft into empty fields, falls back to the profile's province,
// seeds interests and applies the subject prefill.
internal suspend fun recommendFlowStartup(
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    regions: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    province: MutableState<String>,
    score: MutableState<String>,
    subjectTrack: MutableState<String>,
    stepIndex: MutableIntState,
    api: ApiClient,
    rule: GaokaoProvinceRule,
) {
    val draft = RecommendDraftStore.load(context)
    if (draft != null) {
        if (province.value.isBlank()) province.value = draft.province
        if (score.value.isBlank()) score.value = draft.score
        if (subjectTrack.value.isBlank()) subjectTrack.value = draft.subjectTrack
        if (electiveSubjects.isEmpty()) { electiveSubjects.clear(); electiveSubjects.addAll(draft.electives) }
        if (regions.isEmpty()) { regions.clear(); regions.addAll(draft.regions) }
        if (interests.isEmpty()) { interests.clear(); interests.addAll(draft.interests) }
        // Jumps ahead only while still on step 1 and caps at 4, so a saved step of 6 resumes at 4
        // and a saved step of 1 changes nothing.
        if (stepIndex.intValue == 1 && draft.step > 1) stepIndex.intValue = draft.step.coerceAtMost(4)
    }
    if (province.value.isBlank()) {
        // Any failure of the profile request is swallowed, which leaves the province blank.
        val profile = runCatching { api.personalProfile() }.getOrNull()
        // Rejects the literal text "null", which org.json's optString returns for a JSON null.
        val saved = profile?.optJSONObject("profile")?.optString("province")?.takeIf { it.isNotBlank() && it != "null" }
        // Takes the first PROVINCES entry that the saved text starts with, so a longer saved name
        // maps to its list entry; with no match the province stays blank.
        if (saved != null) PROVINCES.firstOrNull { saved.startsWith(it) }?.let { province.value = it }
    }
    // Adds at most 12 seeds, and only when neither the caller nor the draft supplied any
    // interests.
    if (interests.isEmpty()) InterestEngine.recommendSeeds(context).take(12).forEach { interests.add(it) }
    // Runs last so the prefill sees the subject track and electives restored above.
    recommendFlowScreenApplyInterestSubjectPrefill(rule, context, electiveSubjects, subjectTrack)
}
