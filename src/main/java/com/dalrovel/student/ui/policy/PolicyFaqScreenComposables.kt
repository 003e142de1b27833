/*
 * Holds a back-arrow icon lambda for the policy FAQ screen, tinted with the secondary text color.
 */
package com.dalrovel.student.ui.policy

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Private, so backIcon can only be used by code in this file.
 */
private object PolicyFaqScreenComposables {
    /**
     * contentDescription is null, so the icon gives accessibility services no label of its own.
     */
    val backIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) }
}
