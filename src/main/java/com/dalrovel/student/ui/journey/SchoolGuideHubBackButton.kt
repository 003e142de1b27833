/*
 * Shows the localized "back" label as plain Text in a row slot, using the context captured at
 * construction for the lookup.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tr as schoolGuideHubTr

internal class SchoolGuideHubBackButton(private val context: Context) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(schoolGuideHubTr(context, "back"))
    }
}
