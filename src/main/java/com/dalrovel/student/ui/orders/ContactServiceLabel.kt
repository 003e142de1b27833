/*
 * Shows a 12sp text label within a row, taking its string from L10n.tz with the given context and
 * a fixed key.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n

@Composable
internal fun RowScope.ContactServiceLabel(ctx: Context) {
    Text(L10n.tz(ctx, "联系客服"), fontSize = 12.sp)
}
