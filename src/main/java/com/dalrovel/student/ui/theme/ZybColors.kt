/*
 * Holds the app's color constants in one object: fixed brand and status colors, getters that read
 * the current ThemeColorState palette, and reusable gradient brushes. The brushes are built once,
 * when the object initializes, and only from fixed colors. So they look the same whichever palette
 * is active.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object ZybColors {
    val primary: Color = Color(0xFF1E6FFF)
    val secondary: Color = Color(0xFF0D9488)
    val deepBlue: Color = Color(0xFF1E3A8A)
    val sky: Color = Color(0xFF0EA5E9)
    val amber: Color = Color(0xFFF59E0B)
    val purple: Color = Color(0xFF6366F1)
    val green: Color = Color(0xFF16A34A)
    val gold: Color = Color(0xFFE8C988)
    val teal: Color = Color(0xFF14B8A6)
    val success: Color = Color(0xFF22C55E)
    val warning: Color = Color(0xFFD97706)

    /**
     * These are custom getters, not stored values. Each read returns the palette's color at that
     * moment instead of one captured when the object initialized.
     */
    val card: Color get() = ThemeColorState.palette.card
    val textPrimary: Color get() = ThemeColorState.palette.textPrimary
    val textSecondary: Color get() = ThemeColorState.palette.textSecondary
    val textMuted: Color get() = ThemeColorState.palette.textMuted
    val border: Color get() = ThemeColorState.palette.border
    /**
     * This has no palette entry of its own: it is textMuted at 80% alpha. In the same way,
     * surfaceBar below is card at 86% alpha.
     */
    val textTertiary: Color get() = ThemeColorState.palette.textMuted.copy(alpha = 0.8f)
    val surfaceBar: Color get() = ThemeColorState.palette.card.copy(alpha = 0.86f)
    val surfaceDeep: Color get() = ThemeColorState.palette.cardAlt

    // Gradients & layout surfaces stay brand-colored (do not adapt to dark mode)
    val pageBgTop: Color = Color(0xFFE8EEFF)
    val pageBgMid: Color = Color(0xFFF1F5F9)
    val pageBgBot: Color = Color(0xFFF8FAFC)

    val danger: Color = Color(0xFFEF4444)

    // ── Reusable brushes ──

    /** Full-page background gradient (light blue → slate → near white) */
    val pageBrush: Brush = Brush.linearGradient(
        listOf(pageBgTop, pageBgMid, pageBgBot)
    )

    /** Hero background gradient (deep blue → sky → secondary) */
    val heroBrush: Brush = Brush.linearGradient(
        listOf(deepBlue, primary, sky, secondary)
    )

    /** Primary accent gradient */
    val accentBrush: Brush = Brush.horizontalGradient(listOf(primary, secondary))

    /** Avatar / avatar-ring gradient */
    val avatarBrush: Brush = Brush.linearGradient(listOf(primary, secondary))

    /** Feature card accent colors */
    val featureTones: List<Color> = listOf(primary, secondary, sky, deepBlue, amber, green)
}
