/*
 * Renders a horizontally scrollable row of four filter pills, one per level value, that all read
 * and write the shared levelSel state. Each pill is highlighted when its value equals the current
 * selection and shows a count looked up in levelCounts.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.AppAppearancePrefs
import java.util.HashMap

@Composable
internal fun LazyItemScope.LevelFilterPillRow(
    locale: AppAppearancePrefs.UiLocale,
    levelCounts: HashMap<String, Int>,
    levelSel: MutableState<String>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Pairs are value to label. The count key swaps an empty value for "*", so the first pill
        // reads levelCounts["*"], and a value with no entry shows 0. Tapping a pill writes its
        // value into levelSel, which recomposes the selected flag of every pill.
        listOf(
            "" to tr(locale, "common_all"),
            "3" to tz(locale, "985·双一流"),
            "2" to "211",
            "1" to tz(locale, "普通本科"),
        ).forEach { (value, label) ->
            FilterPill(
                label = label,
                selected = levelSel.value == value,
                count = levelCounts[value.ifEmpty { "*" }] ?: 0,
            ) { levelSel.value = value }
        }
    }
}
