/*
 * Holds the talent certificates screen's deep-blue back-arrow icon as a stored composable lambda.
 */
package com.dalrovel.student.ui.talent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

object TalentCertificatesScreenIcons {
    /**
     * It uses the same tint as the analysis and hub back icons, so changing only this one makes
     * the talent screens look different from each other.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.deepBlue)
    }
}
