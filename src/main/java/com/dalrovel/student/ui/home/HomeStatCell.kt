/*
 * Holds one tappable home stat: its label, value text, icon resource, tint and click action.
 */
package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.Color

internal data class HomeStatCell(
    val label: String,
    val value: String,
    val iconRes: Int,
    val tone: Color,
    val onClick: () -> Unit
)
