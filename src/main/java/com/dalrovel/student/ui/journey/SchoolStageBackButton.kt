/*
 * Supplies a back label for a row slot and looks up the "back" string through the context given at
 * construction.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tr as schoolStageTr
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Same back label pattern, but tinted ZybColors.primary. rowScope is unused.
 */
internal class SchoolStageBackButton(private val context: Context) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The colour comes from the shared theme object, so changing ZybColors.primary also
        // changes this label.
        Text(schoolStageTr(context, "back"), color = ZybColors.primary)
    }
}
