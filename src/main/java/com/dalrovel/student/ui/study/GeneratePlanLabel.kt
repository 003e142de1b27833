/*
 * Supplies the caption for the button that generates this week's plan, passing the literal and the
 * context through tz.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tz

@Composable
internal fun RowScope.GeneratePlanLabel(context: Context) {
    Text(tz(context, "生成本周计划"))
}
