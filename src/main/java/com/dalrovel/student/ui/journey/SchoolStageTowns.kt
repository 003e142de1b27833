package com.dalrovel.student.ui.journey

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.dalrovel.student.data.ApiClient

// Towns of the selected area with their school counts; any failure yields an empty list.
internal suspend fun ApiClient.loadEduTowns(
    stage: K12Stage,
    province: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>
): List<Pair<String, Int>> = runCatching {
    // A blank province is sent as null. Blank town names are dropped, and a missing schoolCount
    // becomes 0.
    listEduTowns(province.value.ifBlank { null }, city.value, district.value, stage.key)
        .map { it.optString("town") to it.optInt("schoolCount", 0) }
        .filter { it.first.isNotBlank() }
}.getOrElse {
    if (it is CancellationException) throw it
    emptyList()
}
