/*
 * Draws the left-arrow icon and the localized "back" label, both tinted with
 * ZybColors.textSecondary, as the contents of a Row-based control such as a back button.
 */
package com.dalrovel.student.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun RowScope.SettingsBackButtonContent(localeState: MutableState<AppAppearancePrefs.UiLocale>) {
    // contentDescription is null, so accessibility services skip the icon and the Text below
    // carries the meaning. Reading localeState.value during composition makes the label recompose
    // when the locale changes.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = ZybColors.textSecondary
    )
    Text(
        text = L10n.t(localeState.value, "back"),
        color = ZybColors.textSecondary
    )
}
