/*
 * Renders, inside a Row scope, the text that zhongkaoFlowScreenTr returns for the "common_prev"
 * key.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ZhongkaoPrevLabel(context: Context) {
    Text(zhongkaoFlowScreenTr(context, "common_prev"))
}
