/*
 * Holds the talent hub screen's deep-blue back-arrow icon as a stored composable lambda.
 */
package com.dalrovel.student.ui.talent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

object TalentHubScreenIcons {
    /**
     * The lambda is created once, when the object is initialized, and the same instance is reused
     * wherever the icon is drawn.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.deepBlue)
    }
}
