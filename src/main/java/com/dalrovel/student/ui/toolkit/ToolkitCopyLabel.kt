/*
 * Shows the localized copy-template caption, and as a RowScope extension it can only be called
 * inside a row's content.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the copy-template button
@Composable
internal fun RowScope.ToolkitCopyLabel(context: Context) {
    Text(localize(context, "复制模板"))
}
