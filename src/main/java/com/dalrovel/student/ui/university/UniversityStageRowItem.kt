/*
 * Draws a rounded card row with one equal-width, clickable column for each StageEntry value, each
 * column showing a small image above a one-line label. The row modifiers are chained as shadow,
 * clip, background, gradient border and padding. Each column's click handler is chosen from the
 * four callbacks by matching its entry.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun UniversityStageRowItem(
    palette: AppearancePalette,
    onChushenggao: () -> Unit,
    onXiaoshengchu: () -> Unit,
    onYoushengxiao: () -> Unit,
    onYoueryuan: () -> Unit,
    locale: AppAppearancePrefs.UiLocale,
) {
    // Shadow comes before clip so it is drawn outside the rounded shape. Clip comes before
    // background so the card fill keeps its 16dp corners, and the border reuses that same shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = Color.Black.copy(alpha = 0.05f),
            )
            .clip(RoundedCornerShape(16.dp))
            .background(palette.card)
            .border(
                1.dp,
                Brush.linearGradient(listOf(palette.card, ZybColors.gold.copy(alpha = 0.35f), ZybColors.primary.copy(alpha = 0.15f))),
                RoundedCornerShape(16.dp),
            )
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Entries are iterated in StageEntry declaration order, which fixes the left-to-right
        // order of the columns.
        StageEntry.entries.forEach { entry ->
            val click = when (entry) {
                StageEntry.SENIOR -> onChushenggao
                StageEntry.JUNIOR -> onXiaoshengchu
                StageEntry.PRIMARY -> onYoushengxiao
                StageEntry.KG -> onYoueryuan
            }
            // weight(1f) on every column splits the row width evenly. Clip comes before clickable
            // so the press ripple stays inside the 12dp corners.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = click)
                    .padding(horizontal = 2.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // The image has a null description and is cropped to fill a 24dp square with 7dp
                // corners.
                AsyncImage(
                    model = entry.icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(7.dp)),
                    contentScale = ContentScale.Crop,
                )
                // Each column gets only a share of the row width, so a long label is cut to one
                // line and ends with an ellipsis.
                Text(
                    text = tz(locale, entry.label),
                    modifier = Modifier.padding(top = 4.dp),
                    color = palette.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
