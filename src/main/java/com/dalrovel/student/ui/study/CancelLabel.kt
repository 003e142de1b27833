/*
 * Supplies the cancel caption inside a button row, handing the literal and the context to tz
 * first.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tz

@Composable
internal fun RowScope.CancelLabel(context: Context) {
    Text(tz(context, "取消"))
}
