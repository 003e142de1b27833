/*
 * Shows the editor's bold, deep-blue title, with its label passed through L10n.tz for the given
 * context.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

@Composable internal fun ResumeEditTitleContent(context: Context) {
    Text(L10n.tz(context, "编辑简历"), color = ZybColors.deepBlue, fontWeight = FontWeight.Bold)
}
