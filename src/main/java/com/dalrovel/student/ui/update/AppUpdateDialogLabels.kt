package com.dalrovel.student.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

/**
 * The lambda is held in an object, so the same instance is reused on every use.
 */
internal object AppUpdateDialogLabels {

    // Content of the "later" text button in the update dialog
    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text("稍后再说", color = ZybColors.textMuted, fontSize = 13.sp)
    }
}
