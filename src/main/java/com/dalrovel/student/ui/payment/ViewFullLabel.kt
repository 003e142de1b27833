/*
 * Bold row label from L10n key "pay_view_full"; its RowScope receiver means it can only be called
 * inside a row, such as a button's content.
 */
package com.dalrovel.student.ui.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.L10n

@Composable internal fun RowScope.ViewFullLabel(ctx: android.content.Context) {
    Text(L10n.t(ctx, "pay_view_full"), fontWeight = FontWeight.Bold)
}
