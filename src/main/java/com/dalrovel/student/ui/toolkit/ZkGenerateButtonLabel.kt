/*
 * Shows the localized label for the plan-generation button, looked up through toolkitScreenString.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ZkGenerateButtonLabel(context: Context) {
    Text(context.toolkitScreenString("生成冲稳保垫"))
}
