/*
 * Shows one ChoiceChip for each UiLocale entry in a wrapping row, and records a tap by setting
 * localeState and then passing all four appearance states to persistAndNotify together with the
 * onAppearanceChanged callback.
 */
package com.dalrovel.student.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SettingsLocaleChoices(
    context: Context,
    localeState: MutableState<AppAppearancePrefs.UiLocale>,
    themeState: MutableState<AppAppearancePrefs.UiTheme>,
    voiceState: MutableState<AppAppearancePrefs.TtsVoiceOption>,
    rateState: MutableState<AppAppearancePrefs.TtsRate>,
    onAppearanceChanged: () -> Unit
) {
    // FlowRow wraps the chips onto new lines when they do not fit, with an 8dp gap both between
    // chips and between lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each chip's label comes from L10n.localeLabel, which also receives the current locale. A
        // tap assigns localeState before calling persistAndNotify. Because the MutableState
        // objects themselves are passed, persistAndNotify reads the new locale along with the
        // unchanged theme, voice and rate.
        AppAppearancePrefs.UiLocale.entries.forEach { value ->
            ChoiceChip(
                label = L10n.localeLabel(value, localeState.value),
                selected = localeState.value == value,
                onClick = {
                    localeState.value = value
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
