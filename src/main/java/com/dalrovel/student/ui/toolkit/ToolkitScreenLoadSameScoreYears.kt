/*
 * Replaces the year list in place and then corrects the selection against the new list.
 */
package com.dalrovel.student.ui.toolkit

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient

/** 同分同位次可用年份 + 初始选中（保留当前年份，否则取列表中的第一个年份） */
internal suspend fun loadSameScoreYears(
    ssYears: androidx.compose.runtime.snapshots.SnapshotStateList<Int>,
    api: ApiClient,
    pid: Int?,
    selectedYear: MutableState<Int?>,
) {
    // A failed call counts as no years, which sets the selection to null below.
    val years = runCatching { api.sameScoreYears(pid) }.getOrDefault(emptyList())
    ssYears.clear()
    ssYears.addAll(years)
    val cur = selectedYear.value
    // An empty list sets the selection to null instead of keeping the previous year.
    selectedYear.value = years.takeIf { it.isNotEmpty() }?.let { if (cur == null || cur !in it) it.first() else cur }
}
