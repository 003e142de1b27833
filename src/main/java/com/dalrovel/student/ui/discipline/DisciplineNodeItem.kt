/*
 * Renders one entry of a discipline node list as a NodeRow whose click opens that node.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.AppAppearancePrefs
import org.json.JSONObject

@Composable
internal fun LazyItemScope.DisciplineNodeItem(
    items: List<JSONObject>,
    locale: AppAppearancePrefs.UiLocale,
    stackIds: SnapshotStateList<Long>,
    nodeLoading: MutableState<Boolean>,
    itemIndex: Int,
) {
    // Indexes items directly, so itemIndex must lie within 0 until items.size.
    val node = items[itemIndex]
    // The formatter is rebuilt only when locale changes; on click, optLong gives 0 for a missing
    // id.
    NodeRow(
        node,
        str(node, "pathText"),
        str(node, "name"),
        remember(locale) { LocalizedFormatter(locale) },
        { openNode(stackIds, nodeLoading, node.optLong("id")) },
    )
}
