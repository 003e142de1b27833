package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExportButtonLabel(
    private val exporting: MutableState<Boolean>,
    private val context: Context
) {
    /**
     * Shows the generating text while the exporting flag is set, so the label follows the export
     * state.
     */
    @Composable
    operator fun RowScope.invoke() { Text(if (exporting.value) tr(context, "report_generating") else rz("下载 PDF 报告")) }
}
