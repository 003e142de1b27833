package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.dalrovel.student.prefs.AppAppearancePrefs

import org.json.JSONObject

/** Grid of the root entries; tapping one opens that node. */
internal fun DisciplineRootGridItem(
    locale: AppAppearancePrefs.UiLocale,
    stackIds: SnapshotStateList<Long>,
    roots: MutableState<List<JSONObject>>,
    nodeLoading: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    val localized = { s: String, a: Array<out Any?> -> tz(locale, s, *a) }
                RootGrid(roots.value, localized) { id -> openNode(stackIds, nodeLoading, id) }
}
