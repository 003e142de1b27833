package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

/** One entry in the home feature list. [assetIcon] is an optional drawable
 *  resource id alongside the vector [icon]. */
data class HomeFeature(
    val id: String, val title: String, val desc: String,
    val icon: ImageVector,
    val assetIcon: Int? = null,
    val badge: String? = null,
    val action: () -> Unit,
)
