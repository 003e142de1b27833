/*
 * Renders the university list's header row, choosing between two title keys by isVoc and pairing
 * the title with a school count.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.UniRow
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.UniversityHeaderItem(
    isVoc: Boolean,
    filteredUnis: List<UniRow>,
    locale: AppAppearancePrefs.UiLocale,
    unisState: MutableState<List<UniRow>?>,
) {
    // The count uses grouping separators from the default locale, so 1234 schools become "1,234"
    // under English before filling the {0} placeholder.
    ListHeader(
        if (isVoc) tr(locale, "univ_lib_voc") else tr(locale, "univ_lib_undergrad"),
        // The count is only shown once the university list has been loaded
        if (unisState.value != null) tz(locale, "共 {0} 所", "%,d".format(filteredUnis.size)) else "",
    )
}
