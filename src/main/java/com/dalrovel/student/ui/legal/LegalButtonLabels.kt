/*
 * Supplies a reusable row-scoped button label drawing one fixed text in the muted theme colour.
 */
package com.dalrovel.student.ui.legal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

internal object LegalButtonLabels {
    internal val gotItLabel: @Composable RowScope.() -> Unit = {
        Text("我知道了", color = ZybColors.textMuted)
    }
}
