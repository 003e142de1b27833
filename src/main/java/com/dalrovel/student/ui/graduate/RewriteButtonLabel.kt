/*
 * Draws the bold, primary-colored "重新填写" label that goes inside a row, such as a button's content.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.ui.theme.ZybColors

internal class RewriteButtonLabel(
    private val context: Context,
) {
    /**
     * As a RowScope extension, this can only be invoked inside a row's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            tz(context, "重新填写"),
            color = ZybColors.primary,
            fontWeight = FontWeight.Bold,
        )
    }
}
