/*
 * Bold row label that passes the Chinese text 返回下载简历 straight to L10n.tz, unlike the sibling
 * labels, which pass keys to L10n.t.
 */
package com.dalrovel.student.ui.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.L10n

@Composable internal fun RowScope.ResumeDownloadLabel(ctx: android.content.Context) {
    Text(L10n.tz(ctx, "返回下载简历"), fontWeight = FontWeight.Bold)
}
