/*
 * Shows the privacy button's text as a Compose Text. It reads the shared locale state during
 * composition, so the label redraws when the locale changes.
 */
package com.dalrovel.student.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n

internal class PrivacyButtonLabel(
    private val locale: MutableState<AppAppearancePrefs.UiLocale>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Looks up the "privacy" key through L10n.t for the current locale.
        Text(L10n.t(locale.value, "privacy"))
    }
}
