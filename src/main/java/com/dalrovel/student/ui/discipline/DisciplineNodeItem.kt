package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.AppAppearancePrefs
import org.json.JSONObject

class DisciplineNodeItem(
    private val items: List<JSONObject>,
    private val locale: AppAppearancePrefs.UiLocale,
    private val stackIds: SnapshotStateList<Long>,
    private val nodeLoading: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, itemIndex: Int) {
        val node = items[itemIndex]
        // The formatter is remembered per locale, so it is rebuilt only when the locale changes. A
        // node without an "id" opens with optLong's default of 0.
        NodeRow(
            node,
            str(node, "pathText"),
            str(node, "name"),
            remember(locale) { NodeTitleFormatter(locale) },
            { openNode(stackIds, nodeLoading, node.optLong("id")) },
        )
    }
}
