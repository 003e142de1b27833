/*
 * Holds composable pieces shared by the graduate screen; here just one stored icon lambda that
 * callers invoke where an icon slot is expected.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object GraduateScreenComposables {
    // White back-arrow icon shared by the graduate screen's top bar
    val backIcon: @Composable () -> Unit = @Composable {
        // A null contentDescription leaves this icon unlabelled for screen readers.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = Color.White,
        )
    }
}
