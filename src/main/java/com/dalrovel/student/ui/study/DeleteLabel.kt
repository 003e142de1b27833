/*
 * Provides the delete caption for a button row, drawn in the theme's danger colour so it stands
 * apart from the cancel label.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tz
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun RowScope.DeleteLabel(context: Context) {
    Text(tz(context, "删除"), color = ZybColors.danger)
}
