/*
 * Draws one news row inside a lazy list as a rounded gradient card and reports taps through the
 * callback given at construction. The row is picked by index from the list held by the class, so
 * the index must be inside that list. Because the composable extends LazyItemScope, it can only be
 * called from a lazy list's item lambda.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/** LazyColumn item body for one news row: tag, source and date, title and optional summary. */
internal class NewsListItemContent(
    private val items: List<NewsItem>,
    private val palette: AppearancePalette,
    private val onItem: (NewsItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Keying on both the callback and the item means a new click lambda is built only when one
        // of them changes, so the clickable modifier gets the same handler across recompositions.
        val onClick = remember(onItem, item) { { onItem(item) } }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Brush.linearGradient(listOf(palette.card, palette.cardAlt)))
                .border(1.dp, ZybColors.gold.copy(alpha = 0.30f), RoundedCornerShape(16.dp))
                .clickable { onClick() }
                .padding(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                NewsTag(item)
                Spacer(Modifier.width(8.dp))
                // Blank parts are dropped before joining, so a row with source "Office" and an
                // empty time shows just "Office" with no dangling separator, and a row with
                // neither shows empty text.
                val meta = listOf(item.source, item.time).filter { it.isNotBlank() }.joinToString(" · ")
                Text(meta, fontSize = 11.sp, color = palette.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The title has no line limit, so it wraps in full, while the meta line keeps one line
            // and the summary keeps two.
            Text(
                item.title,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = palette.textPrimary,
                modifier = Modifier.padding(top = 6.dp),
            )
            if (item.summary.isNotBlank()) {
                Text(
                    item.summary,
                    fontSize = 13.sp,
                    color = palette.textMuted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
