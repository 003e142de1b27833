/*
 * Shows L10n's text for key "back"; as a RowScope extension it can only be called inside a row.
 */
package com.dalrovel.student.ui.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

@Composable internal fun RowScope.BackButtonLabel(ctx: android.content.Context) {
    Text(L10n.t(ctx, "back"))
}
