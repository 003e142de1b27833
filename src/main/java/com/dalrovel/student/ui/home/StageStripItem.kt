package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.Color

/**
 * 滑动条单个入口
 */
internal data class StageStripItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val iconRes: Int,
    val tint: Color,
    val action: () -> Unit,
)
