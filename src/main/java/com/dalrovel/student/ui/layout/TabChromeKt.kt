@file:JvmName("TabChromeKt")

package com.dalrovel.student.ui.layout

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults to visible, so screens without a provider keep full clearance.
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
    // Extra clearance adds on top, so a visible bar with 12.dp extra gives 120.dp.
    return this.padding(
        bottom = TabChrome.scrollBottom(visible, bottomAction) + extraClearance,
    )
}
