/*
 * Shows the standard Material search icon tinted with the palette's muted text colour; with a null
 * content description it is treated as decorative.
 */
package com.dalrovel.student.ui.university

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.AppearancePalette

@Composable
internal fun SearchIcon(
    palette: AppearancePalette,
) {
    Icon(
        Icons.Default.Search,
        contentDescription = null,
        tint = palette.textMuted,
    )
}
