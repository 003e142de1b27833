/*
 * Draws the label for the no-province choice, shown bold only while the shared province selection
 * string is empty.
 */
package com.dalrovel.student.ui.university

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun AllRegionsLabel(locale: AppAppearancePrefs.UiLocale, provinceSel: MutableState<String>) {
    // Reading the state here makes the label recompose whenever the selection changes.
    val selected = provinceSel.value
    Text(
        tz(locale, "全部地区"),
        fontWeight = if (selected.isEmpty()) FontWeight.Bold else FontWeight.Normal,
    )
}
