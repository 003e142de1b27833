package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

private class EmptyResultItem(
    private val locale: AppAppearancePrefs.UiLocale,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Shows the localized no-matching-subject message.
        EmptyHint(tz(locale, "没有找到相关学科"))
    }
}
