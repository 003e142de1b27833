/*
 * Fetches schools for one stage from the API, filtered by the profile's province and city, and
 * maps each returned row to a K12SchoolItem. Blank row fields fall back to the profile's location
 * or fixed defaults. The admission guide falls back to the stage's guide from K12SchoolDirectory.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str

internal suspend fun fetchRemoteSchools(
    api: ApiClient,
    stage: K12Stage,
    profileProvince: MutableState<String>,
    profileCity: MutableState<String>
): List<K12SchoolItem> = runCatching {
    // A blank province is sent as null, but city is passed as-is even when blank; a single page of
    // 40 is requested and no further pages are fetched.
    val page = api.listEduSchools(
        province  = profileProvince.value.ifBlank { null },
        city      = profileCity.value,
        stage     = stage.key,
        pageSize  = 40
    )
    page.rows.mapNotNull { item ->
        val schoolName = item.str("schoolName", "name")
        // A row whose schoolName and name both come back blank maps to null, which mapNotNull
        // drops, so the list can be shorter than page.rows.
        if (schoolName.isBlank()) null else K12SchoolItem(
            schoolId       = item.str("schoolId", "id"),
            name           = schoolName,
            province       = item.str("province").ifBlank { profileProvince.value },
            city           = item.str("city").ifBlank { profileCity.value },
            district       = item.str("district").ifBlank { "市区" },
            stage          = stage,
            nature         = item.str("schoolNature").ifBlank { "公办" },
            level          = item.str("schoolLevel").ifBlank { "普通" },
            features       = item.str("features").ifBlank { "综合培养" },
            overallScore   = item.optIntCompat("overallScore"),
            abilitySummary = item.str("abilitySummary"),
            analysisReport = item.str("analysisReport"),
            website        = item.str("website"),
            introduction   = item.str("introduction"),
            admissionGuide = item.str("admissionGuide").ifBlank { K12SchoolDirectory.stageGuide(stage) }
        )
    }
}.getOrElse {
    // runCatching also catches coroutine cancellation, so it is rethrown here; otherwise a
    // cancelled caller would get an empty list and keep running.
    if (it is CancellationException) throw it
    // Any other failure yields an empty list, indistinguishable from no matches.
    emptyList()
}
