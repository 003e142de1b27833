/*
 * Draws one horizontal percentage bar per entry: a ranked, shortened school label, a rounded track
 * filled in proportion to the value with a gradient in the choice's colour, and the whole-number
 * percentage. The palette supplies the text, track and border colours.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.ui.theme.AppearancePalette

/**
 * Values are read on a 0–100 scale. Rows are emitted in list order with no container of their own,
 * so the caller's layout stacks them, and an empty list draws nothing.
 */
@Composable
internal fun GradChartBars(bars: List<Pair<GradChoice, Float>>, palette: AppearancePalette) {
    bars.forEachIndexed { i, (choice, pct) ->
        val label = if (choice.school.length > 8) choice.school.take(8) + "…" else choice.school
        // Names longer than 8 characters are cut to 8 plus an ellipsis, so a 10-character name
        // becomes 9 characters.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The fixed 110dp label width keeps every track starting at the same x position across
            // rows.
            Text("${i + 1}. $label", color = palette.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.width(110.dp).padding(end = 6.dp))
            // Weight gives the track whatever width the two fixed-width texts leave. The 7dp
            // corner radius is half the 14dp height, so the ends are fully round.
            Box(
                modifier = Modifier.weight(1f).height(14.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(palette.cardAlt)
                    .border(1.dp, palette.border, RoundedCornerShape(7.dp))
            ) {
                // Gradient fill bar with a light highlight over its upper half.
                val fill = pct / 100f
                // The fill fraction is pct over 100, so 62.5 fills 0.625 of the track width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fill)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(7.dp))
                        .background(Brush.horizontalGradient(listOf(choice.color.copy(alpha = 0.7f), choice.color)))
                        .drawWithContent {
                            // The bar's own gradient is drawn first so that the highlight lies on
                            // top of it.
                            drawContent()
                            drawRect(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color.White.copy(alpha = 0.35f), Color.Transparent),
                                    startY = 0f,
                                    endY = size.height * 0.5f
                                )
                            )
                        }
                )
            }
            // toInt truncates toward zero, so 62.9 shows as 62%.
            Text("${pct.toInt()}%", color = palette.textMuted, fontSize = 11.sp, modifier = Modifier.padding(start = 6.dp).width(34.dp))
        }
    }
}
