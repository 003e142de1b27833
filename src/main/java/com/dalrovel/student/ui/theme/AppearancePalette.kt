package com.dalrovel.student.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 应用级外观调色板：由 [DalrovelAppearanceTheme] 按当前主题生成，通过
 * [LocalAppearancePalette] 下发到各屏幕。
 */
data class AppearancePalette(
    val pageBrush: Brush,
    val surface: Color,
    val card: Color,
    val cardAlt: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val border: Color,
    val tabBar: Color,
    val isDark: Boolean,
    val isBrand: Boolean,
    val ventPurple: Color = Color(0xFF8B5CF6),
    val softText: Color = Color(0xFF64748B),
    val raised: Color = Color(0xFFEEF2FF)
)
