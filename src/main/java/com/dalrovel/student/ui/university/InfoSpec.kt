package com.dalrovel.student.ui.university

import androidx.compose.ui.graphics.vector.ImageVector

/** List entry — icon + label + value, with an optional tap action. */
internal data class InfoSpec(
    val icon: ImageVector,
    val label: String,
    val value: String,
    val onClick: (() -> Unit)? = null,
)
