/*
 * Renders a close icon button whose click sets both the keyword and the query state to an empty
 * string, so both values are reset together in one tap.
 */
package com.dalrovel.student.ui.university

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.AppearancePalette

@Composable
internal fun UniversityClearButton(
    keywordState: MutableState<String>,
    queryState: MutableState<String>,
    palette: AppearancePalette,
    locale: AppAppearancePrefs.UiLocale,
) {
    // Delegating to the caller's MutableState holders lets the onClick assignments write straight
    // back to that state and recompose anything that reads it.
    var keyword by keywordState
    var query by queryState
    IconButton(
        onClick = {
            keyword = ""
            query = ""
        },
    ) {
        // The tint is the palette's muted text colour, and the description is tz applied to the
        // locale and the fixed label.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = tz(locale, "清除"),
            tint = palette.textMuted,
        )
    }
}
