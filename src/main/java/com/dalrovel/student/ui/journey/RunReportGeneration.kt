/*
 * Submits a journey report on the IO dispatcher, then clears the reporting flag. If submission
 * returns false, it shows a translated failure toast.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n.tr as translate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runReportGeneration(
    context: Context,
    api: ApiClient,
    stage: K12Stage,
    onPayReport: (type: String, amount: String) -> Unit,
    profileProvince: MutableState<String>,
    profileCity: MutableState<String>,
    composeScore: MutableState<String>,
    reporting: MutableState<Boolean>
) {
    // Only the submission runs on IO; the flag write and Toast below run after withContext returns
    // on the caller's dispatcher.
    val ok = withContext(Dispatchers.IO) {
        submitJourneyReport(
            api         = api,
            stage       = stage,
            onPayReport = onPayReport,
            province    = profileProvince,
            city        = profileCity,
            score       = composeScore
        )
    }
    // Reset on the caller's context whether or not the report succeeded; an exception from
    // submitJourneyReport skips it.
    reporting.value = false
    if (!ok) {
        // Reached only when submitJourneyReport returns false; a successful report shows nothing
        // here.
        Toast.makeText(context, translate(context, "report_gen_fail"), Toast.LENGTH_SHORT).show()
    }
}
