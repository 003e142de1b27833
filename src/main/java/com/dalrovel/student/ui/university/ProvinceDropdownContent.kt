/*
 * Builds the province menu: an all-regions row that clears the shared selection, then one row for
 * each name and count pair. Each click writes the selection, sets the touched flag and closes the
 * menu by setting provinceMenu to false.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun ColumnScope.ProvinceDropdownContent(
    provinceSel: MutableState<String>,
    provinceTouched: MutableState<Boolean>,
    provinceCounts: List<Pair<String, Int>>,
    locale: AppAppearancePrefs.UiLocale,
    provinceMenu: MutableState<Boolean>,
) {
    // An empty selection means "all regions"
    DropdownMenuItem(
        text = { AllRegionsLabel(locale, provinceSel) },
        onClick = {
            provinceSel.value = ""
            provinceTouched.value = true
            provinceMenu.value = false
        },
    )
    // Rows keep provinceCounts order. Duplicate names give duplicate rows, and both are bold when
    // that name is selected, since the labels compare by name alone.
    provinceCounts.forEach { (name, count) ->
        DropdownMenuItem(
            text = { ProvinceCountLabel(name, count, provinceSel) },
            onClick = {
                provinceSel.value = name
                provinceTouched.value = true
                provinceMenu.value = false
            },
        )
    }
}
