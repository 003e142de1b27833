/*
 * Holds the stage profile screen's back-arrow icon as a stored composable lambda tinted from the
 * shared theme colors.
 */
package com.dalrovel.student.ui.stage

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

object StageProfileScreenIcons {
    /**
     * Because it is a value and not a function, it can be passed straight to a composable slot
     * parameter without a wrapping lambda.
     */
    internal val backIcon: @Composable () -> Unit = {
        // 返回图标用主蓝 deepBlue
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.deepBlue)
    }
}
