package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.data.UniRow
import com.dalrovel.student.prefs.AppAppearancePrefs

private class UniversityListItemContent(
    private val items: List<UniRow>,
    private val onOpenUniversity: (UniRow) -> Unit,
    private val locale: AppAppearancePrefs.UiLocale,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items.
        val row = items[index]
        val levelLabel = universityListScreenTz(locale, CatalogMedia.levelLabel(row.level, row.type))
        // A blank nature label is never passed to universityListScreenTz, so a missing nature
        // gives an empty type label.
        val typeLabel = CatalogMedia.natureLabel(row.nature).takeIf { it.isNotBlank() }
            ?.let { universityListScreenTz(locale, it) }.orEmpty()
        UniRowCard(
            row = row,
            levelLabel = levelLabel,
            typeLabel = typeLabel,
            unnamedSchoolLabel = universityListScreenTr(locale, "univ_unnamed_school"),
            onClick = { onOpenUniversity(row) },
        )
    }
}
