/*
 * Provides the study screen's back-arrow icon as a stored composable lambda drawn with a theme
 * tint.
 */
package com.dalrovel.student.ui.study

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

object StudyScreenIcons {
    /**
     * With a null content description, screen readers treat the icon as decorative, so any spoken
     * label has to come from the enclosing control.
     */
    internal val backIcon: @Composable () -> Unit = {
        // 返回图标用次要文字色 textSecondary
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = ZybColors.textSecondary)
    }
}
