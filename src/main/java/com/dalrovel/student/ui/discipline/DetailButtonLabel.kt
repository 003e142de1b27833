/*
 * Builds the label text for a button placed in a row.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DetailButtonLabel(
    translate: (String, Array<out Any?>) -> String,
) {
    // The label comes from passing a fixed string and translate through nodeDetailFormat.
    Text(nodeDetailFormat(translate, "查看专业详情"))
}
