/*
 * Renders one lazy-list item: a hint whose text is looked up through tz for the given locale.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.EmptyResultItem(
    locale: AppAppearancePrefs.UiLocale,
) {
    EmptyHint(tz(locale, "没有找到相关学科"))
}
