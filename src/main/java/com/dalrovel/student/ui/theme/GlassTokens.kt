/*
 * Holds the fixed Compose colors and two linear gradient brushes for the glass look. Every value
 * is a constant, so nothing here changes with the palette or with dark mode. Several names share
 * one value: text and text1, textDim and subtext, rejected and danger, paid and success.
 */
package com.dalrovel.student.ui.theme

/**
 * 毛玻璃视觉令牌。
 * 颜色固定，不跟系统外观走。
 */
object GlassTokens {
    val primary = androidx.compose.ui.graphics.Color(0xFF2563EB)
    val teal = androidx.compose.ui.graphics.Color(0xFF14B8A6)
    val deep = androidx.compose.ui.graphics.Color(0xFF1E3A8A)
    val text = androidx.compose.ui.graphics.Color(0xFF0F172A)
    val text2 = androidx.compose.ui.graphics.Color(0xFF475569)
    val text3 = androidx.compose.ui.graphics.Color(0xFF94A3B8)
    val text1 = androidx.compose.ui.graphics.Color(0xFF0F172A)
    val textDim = androidx.compose.ui.graphics.Color(0xFF64748B)
    val subtext = androidx.compose.ui.graphics.Color(0xFF64748B)
    /**
     * The order status colors run from pending through paid, refunded, closed and rejected.
     * Warning is a darker amber than pending, so the two can be told apart.
     */
    val pending = androidx.compose.ui.graphics.Color(0xFFF59E0B)
    val paid = androidx.compose.ui.graphics.Color(0xFF22C55E)
    val refunded = androidx.compose.ui.graphics.Color(0xFF6366F1)    // 紫色 — 已退款
    val closed = androidx.compose.ui.graphics.Color(0xFF94A3B8)      // 灰色 — 已关闭
    val rejected = androidx.compose.ui.graphics.Color(0xFFEF4444)
    val danger = androidx.compose.ui.graphics.Color(0xFFEF4444)
    val success = androidx.compose.ui.graphics.Color(0xFF22C55E)
    val warning = androidx.compose.ui.graphics.Color(0xFFD97706)
    val border = androidx.compose.ui.graphics.Color(0xFFE2E8F0)
    val line2 = androidx.compose.ui.graphics.Color(0xFFCBD5E1)
    val pageBg = androidx.compose.ui.graphics.Color(0xFFEEF2F8)
    /**
     * This brush is built from deep, primary and teal, and it is also why they must stay declared
     * above it: object properties initialize from top to bottom.
     */
    val heroBrush = androidx.compose.ui.graphics.Brush.linearGradient(
        listOf(deep, primary, teal)
    )
    /**
     * This is the shorter two-stop version of heroBrush, without the deep blue start.
     */
    val primaryBrush = androidx.compose.ui.graphics.Brush.linearGradient(
        listOf(primary, teal)
    )
}
