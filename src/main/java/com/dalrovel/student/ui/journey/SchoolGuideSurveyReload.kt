/*
 * Packages a survey reload for one stage as a no-argument function value that forwards its
 * captured client, scope and state holders to reloadSchoolGuideSurvey on every call. The holders
 * are shared with the screen that built it, so anything that function writes to them, such as the
 * busy flag, snapshot, load time or nonce, appears there.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class SchoolGuideSurveyReload(
    private val context: Context,
    private val stage: K12Stage,
    private val client: ApiClient,
    private val scope: CoroutineScope,
    private val mapApprovedSchools: MutableState<List<K12SchoolItem>>,
    private val followingMap: MutableState<Boolean>,
    private val surveyBusy: MutableState<Boolean>,
    private val surveyRecommendedForStage: MutableState<Boolean>,
    private val surveySnapshot: MutableState<String>,
    private val surveyLoadedAtMs: MutableState<Long>,
    private val surveyLoadNonce: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The argument order must match the parameters of reloadSchoolGuideSurvey, and several
        // arguments share the MutableState<Boolean> type, so swapping them would still compile.
        reloadSchoolGuideSurvey(context, stage, client, scope, mapApprovedSchools, followingMap, surveyBusy, surveyRecommendedForStage, surveySnapshot, surveyLoadedAtMs, surveyLoadNonce)
    }
}
