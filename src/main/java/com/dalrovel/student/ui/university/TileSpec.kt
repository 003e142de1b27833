package com.dalrovel.student.ui.university

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A stat tile: icon + label + value, with a tint color. */
internal data class TileSpec(
    val icon: ImageVector,
    val label: String,
    val value: String,
    val tint: Color,
)
