/*
 * Draws a muted close icon when invoked; its content description comes from L10n.tz with the
 * stored context, and it handles no clicks itself.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

internal class ResumeEditDeleteIcon(private val context: android.content.Context) {
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Close, L10n.tz(context, "删除"), tint = ZybColors.textMuted)
    }
}
