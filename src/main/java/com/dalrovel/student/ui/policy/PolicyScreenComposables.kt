package com.dalrovel.student.ui.policy

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

internal object PolicyScreenComposables {
    /**
     * Decorative icon with no contentDescription, so accessibility text has to come from the
     * enclosing control.
     */
    val backIcon1: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) }

    /**
     * Same as backIcon1; changing one leaves the other as it is.
     */
    val backIcon2: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) }
}
