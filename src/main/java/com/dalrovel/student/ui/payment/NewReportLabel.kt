/*
 * Shows L10n's text for key "pay_new_report" in normal weight; as a RowScope extension it needs a
 * row.
 */
package com.dalrovel.student.ui.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

@Composable internal fun RowScope.NewReportLabel(ctx: android.content.Context) {
    Text(L10n.t(ctx, "pay_new_report"))
}
