/*
 * Builds the export button's label as a RowScope extension invoked inside the button content,
 * showing a generating text while the shared exporting flag is true.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.L10n.tr

internal class ExportButtonLabel(
    private val exporting: MutableState<Boolean>,
    private val context: Context
) {
    @Composable
    operator fun RowScope.invoke() { Text(if (exporting.value) tr(context, "report_generating") else tz("下载 PDF 报告")) }
}

/**
 * Reads the text through LocalContext.current, unlike the tr call above, which uses the context
 * held by the class.
 */
@Composable private fun tz(src: String, vararg args: Any?): String = L10n.tz(LocalContext.current, src, *args)
