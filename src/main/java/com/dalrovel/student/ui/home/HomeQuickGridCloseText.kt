/*
 * Composable row content that shows a single localized close label.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

internal class HomeQuickGridCloseText(private val context: Context) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The visible text is whatever L10n.tz returns for this key and context.
        Text(L10n.tz(context, "关闭"))
    }
}
