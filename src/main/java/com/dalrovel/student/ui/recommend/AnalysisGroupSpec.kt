/*
 * Describes one analysis group: its title, hint, covered keys and accent color.
 */
package com.dalrovel.student.ui.recommend

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/**
 * Private to this file; image defaults to 0 when no drawable is given.
 */
private data class AnalysisGroupSpec(
        val title: String,
        val hint: String,
        val keys: List<String>,
        val accent: Color,
        @param:DrawableRes val image: Int = 0)
