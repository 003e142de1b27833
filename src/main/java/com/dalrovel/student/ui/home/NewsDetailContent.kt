/*
 * Adds one lazy-list item holding a bold title, an optional muted meta line and the body as plain
 * text, all coloured from the given palette.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.AppearancePalette

private fun LazyListScope.newsDetailContent(
    palette: AppearancePalette,
    title: String,
    meta: String,
    content: String?,
) {
    item {
        Text(title, color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // A blank or whitespace-only meta string is skipped, so no empty line or extra top padding
        // appears.
        if (meta.isNotBlank()) {
            Text(
                meta,
                color = palette.textMuted,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // In the body below, null content shows as empty text, and tags become spaces, so
        // "<p>Hi</p><p>there</p>" ends up as "Hi there" after collapsing and trimming.
        Spacer(Modifier.height(14.dp))
        // Strip HTML tags and collapse whitespace for plain-text display.
        Text(
            (content ?: "")
                .replace(Regex("(?is)<[^>]*>"), " ")
                .replace(Regex("\\s+"), " ")
                .trim(),
            color = palette.textPrimary,
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
    }
}
