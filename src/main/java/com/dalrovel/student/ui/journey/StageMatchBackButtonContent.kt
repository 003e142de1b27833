/*
 * Shows a text button labelled with the localized "back" string in the theme primary colour, and
 * passes clicks straight to onBack, keeping no state of its own.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.dalrovel.student.prefs.L10n.tr as stageMatchTr
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun StageMatchBackButtonContent(
    onBack: () -> Unit,
    context: Context
) {
    TextButton(
        onClick = onBack,
        content = {
            Text(
                text = stageMatchTr(context, "back"),
                color = ZybColors.primary
            )
        }
    )
}
