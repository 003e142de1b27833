/*
 * Renders, inside a Row scope, the text that zhongkaoFlowScreenTr returns for the
 * "zk_view_schools" key and given context.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ZhongkaoViewSchoolsLabel(context: Context) {
    Text(zhongkaoFlowScreenTr(context, "zk_view_schools"))
}
