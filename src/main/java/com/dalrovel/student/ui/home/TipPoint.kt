/*
 * Holds one tip's icon, title and body text as an immutable value.
 */
package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class TipPoint(
    val icon: ImageVector,
    val title: String,
    val body: String
)
