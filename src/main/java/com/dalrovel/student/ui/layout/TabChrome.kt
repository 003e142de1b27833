/*
 * Computes bottom padding so scrolling content can clear a bottom tab bar or action, reading the
 * bar's visibility from a composition local.
 */
package com.dalrovel.student.ui.layout

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TabChrome {
    val barBody: Dp = 72.dp
    val scrollClearance: Dp = 108.dp
    val compactClearance: Dp = 28.dp

    /**
     * Example: when the bar is hidden and there is no bottom action, the result is 28.dp; when
     * either one is present, it is 108.dp.
     */
    fun scrollBottom(tabBarVisible: Boolean, bottomAction: Boolean = false): Dp =
        if (tabBarVisible || bottomAction) scrollClearance else compactClearance
}

/**
 * Defaults to true, so content with no provider is padded as if the bar were showing.
 */
val LocalTabBarVisible = compositionLocalOf { true }

@Composable
fun Modifier.tabBarScrollClearance(
    extraClearance: Dp = 0.dp,
    bottomAction: Boolean = false,
    enabled: Boolean = true,
): Modifier {
    val visible = LocalTabBarVisible.current
    if (!enabled) return this
    // Example: with the bar hidden, no action and extraClearance of 8.dp, the padding is 28 + 8 =
    // 36.dp.
    return this.padding(
        bottom = TabChrome.scrollBottom(visible, bottomAction) + extraClearance,
    )
}
