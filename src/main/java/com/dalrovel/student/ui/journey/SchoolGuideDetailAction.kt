/*
 * Wraps the school guide's detail action as a no-argument function value, so it can be passed to
 * any slot that expects () -> Unit. Building it only stores references, and nothing runs until it
 * is invoked.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class SchoolGuideDetailAction(
    private val scope: CoroutineScope,
    private val surveyBusy: MutableState<Boolean>,
    private val context: Context,
    private val client: ApiClient,
    private val stage: K12Stage,
    private val onViewDetail: (K12SchoolItem, Boolean) -> Unit,
    private val selectedSchool: MutableState<K12SchoolItem?>,
    private val surveyRecommendedForStage: MutableState<Boolean>,
    private val surveyLoadedAtMs: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        // The state holders themselves are passed, not their values, so the called function reads
        // and writes the same surveyBusy, selectedSchool and survey fields that the screen holds.
        runSchoolGuideDetailAction(scope, surveyBusy, context, client, stage, onViewDetail, selectedSchool, surveyRecommendedForStage, surveyLoadedAtMs)
    }
}
