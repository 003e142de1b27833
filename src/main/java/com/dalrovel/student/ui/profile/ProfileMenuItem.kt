/*
 * Holds one profile menu row: its icon, title, subtitle, tint and click callback.
 */
package com.dalrovel.student.ui.profile

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * assetIcon defaults to null and unread to 0, so callers may omit both.
 */
internal data class ProfileMenuItem(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val tint: Color,
    val onClick: () -> Unit,
    @param:DrawableRes val assetIcon: Int? = null,
    val unread: Int = 0
)
