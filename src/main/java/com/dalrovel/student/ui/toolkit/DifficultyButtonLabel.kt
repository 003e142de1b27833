/*
 * Renders one Text in a RowScope, its string taken from toolkitText with the held context.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DifficultyButtonLabel(
    private val context: Context,
) {
    @Composable
    fun RowScope.Content() = Text(toolkitText(context, "评估难度"))
}
