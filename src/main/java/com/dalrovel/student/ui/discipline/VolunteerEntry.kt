package com.dalrovel.student.ui.discipline

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 志愿信息入口条目 */
internal data class VolunteerEntry(
    val title: String, val subtitle: String,
    val icon: ImageVector, val accent: Color,
    val action: VolunteerAction,
)
