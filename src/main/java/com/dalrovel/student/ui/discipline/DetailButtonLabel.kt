package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label for the details button; its text is passed through translate before display.
 */
private class DetailButtonLabel(
    private val translate: (String, Array<out Any?>) -> String,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(nodeDetailText(translate, "查看专业详情"))
    }
}
