/*
 * Shows one ChoiceChip for each UiTheme entry in a wrapping row, with an icon chosen per theme. A
 * tap stores the theme in themeState and then calls persistAndNotify with all four appearance
 * states and onAppearanceChanged. Labels are localized through localeState, so these chips relabel
 * when the locale chosen in SettingsLocaleChoices changes.
 */
package com.dalrovel.student.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsThemeChoices(
    context: Context,
    localeState: MutableState<AppAppearancePrefs.UiLocale>,
    themeState: MutableState<AppAppearancePrefs.UiTheme>,
    voiceState: MutableState<AppAppearancePrefs.TtsVoiceOption>,
    rateState: MutableState<AppAppearancePrefs.TtsRate>,
    onAppearanceChanged: () -> Unit
) {
    // FlowRow wraps chips onto extra lines on narrow screens, with 8dp of spacing both
    // horizontally and vertically.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A chip is selected only when its theme equals themeState.value. The click handler writes
        // themeState first, so persistAndNotify receives the new theme together with the current
        // locale, voice and rate rather than the old theme.
        AppAppearancePrefs.UiTheme.entries.forEach { theme ->
            ChoiceChip(
                label = L10n.themeLabel(theme, localeState.value),
                selected = themeState.value == theme,
                icon = when (theme) {
                    // Any theme that none of these four branches match falls to else, and
                    // ChoiceChip is given a null icon for it.
                    AppAppearancePrefs.UiTheme.LIGHT -> Icons.Default.LightMode
                    AppAppearancePrefs.UiTheme.DARK -> Icons.Default.DarkMode
                    AppAppearancePrefs.UiTheme.BRAND -> Icons.Default.Palette
                    AppAppearancePrefs.UiTheme.HIGH_CONTRAST -> Icons.Default.Visibility
                    else -> null
                },
                onClick = {
                    themeState.value = theme
                    persistAndNotify(
                        context,
                        onAppearanceChanged,
                        localeState,
                        themeState,
                        voiceState,
                        rateState
                    )
                }
            )
        }
    }
}
