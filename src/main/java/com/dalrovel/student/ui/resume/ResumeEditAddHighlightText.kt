/*
 * Draws, when invoked inside a RowScope, one Text whose wording comes from L10n.tz using the
 * stored context.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

internal class ResumeEditAddHighlightText(private val context: android.content.Context) {
    @Composable
    operator fun RowScope.invoke() {
        Text(L10n.tz(context, "添加亮点"))
    }
}
