/*
 * Draws a settings section with a wrapping row of chips for each TtsVoiceOption, a titled wrapping
 * row for each TtsRate, and a full-width preview button. The four MutableState holders are shared
 * with the caller. A chip click first writes its option into the matching state, then passes all
 * four states, context and onAppearanceChanged to persistAndNotify. That call therefore sees the
 * new choice.
 */
package com.dalrovel.student.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Built by SettingsScreen, which calls Content.
 */
internal class VoiceAndRateContent(
    private val context: Context,
    private val locale: MutableState<AppAppearancePrefs.UiLocale>,
    private val theme: MutableState<AppAppearancePrefs.UiTheme>,
    private val voice: MutableState<AppAppearancePrefs.TtsVoiceOption>,
    private val speechRate: MutableState<AppAppearancePrefs.TtsRate>,
    private val onAppearanceChanged: () -> Unit,
) {

    /**
     * FlowRow belongs to the experimental layout API, so this opt-in is needed for it to compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun Content() {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips appear in enum declaration order. A chip counts as selected when its entry
            // equals voice.value, so at most one chip is highlighted.
            AppAppearancePrefs.TtsVoiceOption.entries.forEach { option ->
                val optionLabel = L10n.voiceLabel(option, locale.value)
                ChoiceChip(
                    label = optionLabel,
                    selected = voice.value == option,
                    onClick = {
                        voice.value = option
                        persistAndNotify(context, onAppearanceChanged, locale, theme, voice, speechRate)
                    },
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            text = L10n.t(locale.value, "section_tts_rate"),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppAppearancePrefs.TtsRate.entries.forEach { option ->
                val optionLabel = L10n.rateLabel(option, locale.value)
                // Rate chips use the same selection rule as voice chips, against speechRate.value,
                // and also carry the Speed icon.
                ChoiceChip(
                    label = optionLabel,
                    selected = speechRate.value == option,
                    icon = Icons.Default.Speed,
                    onClick = {
                        speechRate.value = option
                        persistAndNotify(context, onAppearanceChanged, locale, theme, voice, speechRate)
                    },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The lambda passes the state holders themselves, not their values.
        OutlinedButton(
            onClick = { previewVoice(context, voice, speechRate, locale) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
        ) {
            Text(L10n.t(locale.value, "preview_tts"), color = ZybColors.primary, fontWeight = FontWeight.Bold)
        }
    }
}
