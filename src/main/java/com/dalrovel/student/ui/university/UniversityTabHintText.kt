/*
 * Shows the hint for the given catalog tab as a single 13sp line that ends in an ellipsis when too
 * long; the text is tr applied to the locale and the tab's hintKey.
 */
package com.dalrovel.student.ui.university

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun UniversityTabHintText(tab: CatalogTab, locale: AppAppearancePrefs.UiLocale) {
    Text(
        text = tr(locale, tab.hintKey),
        fontSize = 13.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
