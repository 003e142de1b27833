/*
 * Renders a loading-message row for the university library in the given locale.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.UniversityLoadingItem(
    locale: AppAppearancePrefs.UiLocale,
) {
    LoadingRow(tz(locale, "正在加载院校库…"))
}
