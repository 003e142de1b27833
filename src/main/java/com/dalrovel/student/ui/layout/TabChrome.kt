package com.dalrovel.student.ui.layout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TabChrome {
    val barBody: Dp = 72.dp
    val scrollClearance: Dp = 108.dp
    val compactClearance: Dp = 28.dp

    /**
     * Full clearance applies when either the tab bar or a bottom action is present.
     */
    fun scrollBottom(tabBarVisible: Boolean, bottomAction: Boolean = false): Dp =
        if (tabBarVisible || bottomAction) scrollClearance else compactClearance
}
