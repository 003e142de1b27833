/*
 * Suspending ApiClient extension that asks for up to 60 schools of one stage in the province,
 * city, district and town held in the given states. It turns each returned row into a
 * K12SchoolItem.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str

// Schools of the selected area; rows without a name are skipped and any failure yields an empty list.
internal suspend fun ApiClient.fetchEduSchools(
    stage: K12Stage,
    townParam: String,
    province: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>
): List<K12SchoolItem> = runCatching {
    // The district is read once, so the blank check and the value sent both use the same snapshot
    // of the state.
    val districtValue = district.value
    // A blank province is sent as null. The district is sent only when it is non-blank and differs
    // from the fixed sentinel string compared here; otherwise it is sent as null. City and town
    // are passed unchanged.
    listEduSchools(
        province.value.ifBlank { null },
        city.value,
        if (districtValue.isNotBlank() && districtValue != "\u5168\u90e8") districtValue else null,
        stage.key,
        pageSize = 60,
        town = townParam
    ).rows.mapNotNull { row ->
        val name = row.str("schoolName", "name")
        // When the name read through str is blank, the row maps to null, and mapNotNull drops it.
        if (name.isBlank()) {
            null
        } else {
            // A blank province or city falls back to the current selection, and blank descriptive
            // fields fall back to fixed default strings or to the stage guide text. Website, IDs,
            // score and analysis fields keep whatever the row holds.
            K12SchoolItem(
                stage,
                name,
                row.str("province").ifBlank { province.value },
                row.str("city").ifBlank { city.value },
                row.str("district").ifBlank { "\u5e02\u533a" },
                row.str("schoolNature").ifBlank { "\u516c\u529e" },
                row.str("schoolLevel").ifBlank { "\u666e\u901a" },
                row.str("features").ifBlank { "\u7efc\u5408\u57f9\u517b" },
                row.str("introduction").ifBlank { "\u6682\u65e0\u7b80\u4ecb\uff0c\u4ee5\u6559\u80b2\u5c40\u516c\u793a\u4e3a\u51c6\u3002" },
                row.str("admissionGuide").ifBlank { K12SchoolDirectory.stageGuide(stage) },
                row.str("website"),
                schoolId = row.str("schoolId", "id"),
                overallScore = row.optIntCompat("overallScore"),
                abilitySummary = row.str("abilitySummary"),
                analysisReport = row.str("analysisReport"),
                town = row.str("town")
            )
        }
    }
}.getOrElse {
    // runCatching also catches coroutine cancellation, so it is rethrown here. This lets the
    // caller's scope cancel instead of receiving an empty list.
    if (it is CancellationException) throw it
    emptyList()
}
