package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.data.UniRow
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.UniversityListItemContent(
    items: List<UniRow>,
    onOpenUniversity: (String) -> Unit,
    locale: AppAppearancePrefs.UiLocale,
    index: Int,
) {
    // The index must lie within items.
    val row = items[index]
    val levelLabel = tz(locale, CatalogMedia.levelLabel(row.level, row.type))
    // A blank nature label is never passed to tz, so a missing nature
    // gives an empty type label.
    val typeLabel = CatalogMedia.natureLabel(row.nature).takeIf { it.isNotBlank() }
        ?.let { tz(locale, it) }.orEmpty()
    UniRowCard(
        row = row,
        levelLabel = levelLabel,
        typeLabel = typeLabel,
        unnamedSchoolLabel = tr(locale, "univ_unnamed_school"),
        onClick = UniversityRowClick(onOpenUniversity, row),
    )
}
