/*
 * Renders the university list's empty-state row, passing message and hint keys through tr with the
 * locale.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.UniversityEmptyItem(
    locale: AppAppearancePrefs.UiLocale,
) {
    EmptyRow(tr(locale, "univ_empty"), tr(locale, "univ_empty_hint"))
}
