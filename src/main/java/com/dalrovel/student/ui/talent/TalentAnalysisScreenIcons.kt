/*
 * Holds the talent analysis screen's deep-blue back-arrow icon as a stored composable lambda.
 */
package com.dalrovel.student.ui.talent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

object TalentAnalysisScreenIcons {
    /**
     * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.deepBlue)
    }
}
