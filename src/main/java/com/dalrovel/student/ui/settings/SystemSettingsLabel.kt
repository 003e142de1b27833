/*
 * Shows a bold Text in the theme's primary color that tells the user to go to system settings to
 * turn something on. It reads the shared locale state, so the text updates when the locale
 * changes.
 */
package com.dalrovel.student.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

internal class SystemSettingsLabel(
    private val locale: MutableState<AppAppearancePrefs.UiLocale>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            L10n.tz(locale.value, "去系统设置开启"),
            color = ZybColors.primary,
            fontWeight = FontWeight.Bold
        )
    }
}
