/*
 * Returns the drawable id to show for resId under the current palette's dark flag.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.runtime.Composable

/** Compose：响应当前皮肤明暗切换图标资源 */
@Composable
fun themedIcon(resId: Int): Int {
    val isDark = LocalAppearancePalette.current.isDark
    return ThemedIcons.pick(resId, isDark)
}
