/*
 * Provides back-arrow icon lambdas for the policy list and detail screens. Both use the same icon
 * and secondary text tint.
 */
package com.dalrovel.student.ui.policy

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Internal, unlike the FAQ object, so other files in this module can use these icons.
 */
internal object PolicyScreenComposables {
    /**
     * Each val holds one lambda, created with the object, and the Icon appears only when the
     * lambda is called inside composition.
     */
    val listBackIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) }

    /**
     * Same as listBackIcon; changing one leaves the other as it is.
     */
    val detailBackIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary) }
}
