/*
 * Keeps one global palette, which starts as DefaultPalette; any code that assigns it refreshes
 * every composition that read it.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Compose 可读的调色板状态——写入 → 读取的 composition 自动重组。
 */
object ThemeColorState {
    var palette: AppearancePalette by mutableStateOf(DefaultPalette)
}
