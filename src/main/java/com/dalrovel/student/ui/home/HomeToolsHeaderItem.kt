/*
 * Grid item for the tools section header, which shows a title looked up by homeTr for the given UI
 * locale next to a fixed second string.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

internal class HomeToolsHeaderItem(
    private val loc: AppAppearancePrefs.UiLocale,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        SectionHeader(homeTr(loc, "home_tools_title"), "工具箱")
    }
}
