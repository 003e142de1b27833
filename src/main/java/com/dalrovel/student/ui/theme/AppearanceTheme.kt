/*
 * Turns the chosen UiTheme into a Material color scheme and an AppearancePalette.
 * DalrovelAppearanceTheme provides the palette to its content through LocalAppearancePalette and
 * also copies it into ThemeColorState, so code outside composition can read it. themedCardColors
 * reads that copy, so its result depends on the palette the theme composable last stored.
 * resolveNightMode makes the same dark-or-light choice from a Context when no composition is
 * available.
 */
package com.dalrovel.student.ui.theme

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.dalrovel.student.prefs.AppAppearancePrefs

/**
 * Used for LIGHT, and for SYSTEM when the device is light, and as the fallback for readers that
 * have no provider above them; ventPurple, softText and raised keep the constructor defaults.
 */
internal val DefaultPalette = AppearancePalette(
    pageBrush = Brush.linearGradient(listOf(Color(0xFFE8EEFF), Color(0xFFF1F5F9), Color(0xFFF8FAFC))),
    surface = Color(0xFFF1F5F9),
    card = Color.White,
    cardAlt = Color(0xFFF5F8FF),
    textPrimary = Color(0xFF0F172A),
    textSecondary = Color(0xFF475569),
    textMuted = Color(0xFF64748B),
    border = Color(0xFFDBE3F0),
    tabBar = Color.White.copy(alpha = 0.94f),
    isDark = false,
    isBrand = false
)

/**
 * Because this is static, a new provided palette recomposes all content under the provider instead
 * of tracking only the places that read it.
 */
val LocalAppearancePalette = staticCompositionLocalOf { DefaultPalette }

/**
 * 深色模式下卡片统一使用当前调色板的 `card → cardAlt`；浅色模式沿用传入的颜色
 * （第三色为空时忽略）。
 */
fun themedCardColors(begin: Color, end: Color, third: Color? = null): List<Color> {
    // Reads ThemeColorState rather than LocalAppearancePalette, so it works outside composition
    // but only reflects the palette last pushed by DalrovelAppearanceTheme. In dark mode begin,
    // end and third are all ignored.
    val palette = ThemeColorState.palette
    // Example in light mode: (a, b) returns [a, b], and (a, b, c) returns [a, b, c], because
    // listOfNotNull drops a null third color.
    return if (palette.isDark) listOf(
        palette.card,
        palette.cardAlt
    ) else listOfNotNull(begin, end, third)
}

@Composable
fun DalrovelAppearanceTheme(
    theme: AppAppearancePrefs.UiTheme,
    content: @Composable () -> Unit
) {
    val system = isSystemInDarkTheme()
    // BRAND and HIGH_CONTRAST always count as light, so the brand and high-contrast settings below
    // only apply when dark is false; SYSTEM follows the device setting as it is at composition
    // time.
    val dark = when (theme) {
        AppAppearancePrefs.UiTheme.DARK -> true
        AppAppearancePrefs.UiTheme.LIGHT,
        AppAppearancePrefs.UiTheme.BRAND,
        AppAppearancePrefs.UiTheme.HIGH_CONTRAST -> false
        AppAppearancePrefs.UiTheme.SYSTEM -> system
    }
    val brand = theme == AppAppearancePrefs.UiTheme.BRAND
    val hc = theme == AppAppearancePrefs.UiTheme.HIGH_CONTRAST
    // In dark mode brand and hc do not change the scheme, and any color role not passed here keeps
    // the Material library default.
    val scheme = if (dark) {
        darkColorScheme(
            primary = Color(0xFF60A5FA),
            secondary = Color(0xFF2DD4BF),
            background = Color(0xFF0B1220),
            onBackground = Color(0xFFE5E7EB),
            surface = Color(0xFF111827),
            onSurface = Color(0xFFE5E7EB)
        )
    } else {
        lightColorScheme(
            primary = if (hc) Color(0xFF000000) else Color(0xFF1E6FFF),
            secondary = if (hc) Color(0xFF0066FF) else Color(0xFF0D9488),
            background = if (brand) Color(0xFFE8EEFF) else if (hc) Color.White else Color(0xFFF1F5F9),
            surface = Color.White
        )
    }
    // Dark is checked first; since dark is already false for BRAND and HIGH_CONTRAST, each theme
    // reaches exactly one branch, and LIGHT or a light SYSTEM falls through to DefaultPalette.
    val palette = if (dark) AppearancePalette(
        pageBrush = Brush.linearGradient(
            listOf(Color(0xFF0B1220), Color(0xFF111827), Color(0xFF0F172A))
        ),
        surface = Color(0xFF0B1220),
        card = Color(0xFF1E293B),
        cardAlt = Color(0xFF0F172A),
        textPrimary = Color(0xFFE5E7EB),
        textSecondary = Color(0xFF94A3B8),
        textMuted = Color(0xFF64748B),
        border = Color(0xFF334155),
        tabBar = Color(0xFF1E293B),
        isDark = true,
        isBrand = false,
        ventPurple = Color(0xFFA78BFA),
        softText = Color(0xFF94A3B8),
        raised = Color(0xFF334155)
    ) else if (brand) AppearancePalette(
        pageBrush = Brush.linearGradient(
            listOf(Color(0xFFE0E7FF), Color(0xFFEEF2FF), Color(0xFFF8FAFC))
        ),
        surface = Color(0xFFE8EEFF),
        card = Color.White,
        cardAlt = Color(0xFFF5F8FF),
        textPrimary = Color(0xFF0F172A),
        textSecondary = Color(0xFF475569),
        textMuted = Color(0xFF64748B),
        border = Color(0xFFC7D2FE),
        tabBar = Color.White.copy(alpha = 0.96f),
        isDark = false,
        isBrand = true
    ) else if (hc) AppearancePalette(
        pageBrush = Brush.linearGradient(
            listOf(Color.White, Color(0xFFF5F5F5), Color.White)
        ),
        surface = Color.White,
        card = Color.White,
        cardAlt = Color(0xFFF5F5F5),
        textPrimary = Color(0xFF000000),
        textSecondary = Color(0xFF222222),
        textMuted = Color(0xFF333333),
        border = Color(0xFF000000),
        tabBar = Color.White,
        isDark = false,
        isBrand = false
    ) else DefaultPalette
    // 同步给 ThemeColorState，供非 Composable 代码读取当前调色板
    if (ThemeColorState.palette != palette) {
        // This write happens during composition; data-class equality compares every field, which
        // skips the write when recomposition produces an equal palette.
        ThemeColorState.palette = palette
    }
    // The provider wraps MaterialTheme so content receives the custom palette and the Material
    // scheme together.
    CompositionLocalProvider(LocalAppearancePalette provides palette) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

/**
 * Must map each UiTheme exactly as DalrovelAppearanceTheme does. SYSTEM reads the
 * configuration's night bits here because isSystemInDarkTheme() needs a composition.
 */
fun resolveNightMode(ctx: Context): Boolean = when (AppAppearancePrefs.theme(ctx)) {
    AppAppearancePrefs.UiTheme.DARK -> true

    AppAppearancePrefs.UiTheme.LIGHT,
    AppAppearancePrefs.UiTheme.BRAND,
    AppAppearancePrefs.UiTheme.HIGH_CONTRAST -> false

    // Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO or an undefined value both
    // give false.
    AppAppearancePrefs.UiTheme.SYSTEM ->
        (ctx.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
}
