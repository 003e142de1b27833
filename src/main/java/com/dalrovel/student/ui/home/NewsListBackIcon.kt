/*
 * Draws a back-arrow icon in the palette's primary text colour with no accessibility label; the
 * AutoMirrored arrow flips for right-to-left layouts.
 */
package com.dalrovel.student.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.AppearancePalette

@Composable
private fun NewsListBackIcon(palette: AppearancePalette) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = palette.textPrimary)
}
