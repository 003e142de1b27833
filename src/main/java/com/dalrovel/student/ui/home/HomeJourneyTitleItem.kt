/*
 * Renders the home journey section title as a grid item, looking up the "home_journey_title" text
 * through homeTr for the held locale.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.AppAppearancePrefs

internal class HomeJourneyTitleItem(
    private val loc: AppAppearancePrefs.UiLocale,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        SectionHeader(
            title = homeTr(loc, "home_journey_title"),
        )
    }
}
