/*
 * Renders a wrapping row of pill-shaped town filter chips under a localized heading, driven by two
 * caller-owned states. townOptions supplies name and count pairs, and town holds the selected
 * name. Tapping a chip writes its name into town, which recomposes the row so the chips whose name
 * matches are highlighted. A leading entry is always prepended, so the row is never empty even
 * when townOptions is.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun BoxScope.SchoolStageBrowseBoxContent(
    context: Context,
    townOptions: MutableState<List<Pair<String, Int>>>,
    town: MutableState<String>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = L10n.tz(context, "乡镇/街道"),
            color = ZybColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // Int.MAX_VALUE puts no item cap on a row, so chips wrap only when the available width
        // runs out.
        FlowRow(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = Int.MAX_VALUE
        ) {
            // The leading "all" entry carries -1, so it shows the translated label without a count
            val options = listOf("全部" to -1) +
                    townOptions.value
            for ((name, count) in options) {
                // Selection compares raw names, so the leading entry is selected when town holds
                // its untranslated key, not its translated label.
                val selected = town.value == name
                Text(
                    text = when {
                        // A positive count is appended to the name as is, so a pair of name and 3
                        // shows "name · 3"; a zero or negative count instead shows the name passed
                        // through L10n.tz, with no count.
                        count > 0 -> "$name · $count"
                        else -> L10n.tz(context, name)
                    },
                    modifier = Modifier
                        .clip(RoundedCornerShape(percent = 50))
                        .background(
                            if (selected) {
                                // Selected chips use the theme accent brush with white text; the
                                // others get a fixed two-colour horizontal gradient that ends in
                                // white.
                                ZybColors.accentBrush
                            } else {
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFF1F5F9),
                                        Color.White
                                    )
                                )
                            }
                        )
                        .clickable {
                            // Stores the raw name, not the displayed label, so the value stays
                            // comparable with the selection check above.
                            town.value = name
                        }
                        .padding(
                            horizontal = 12.dp,
                            vertical = 7.dp
                        ),
                    color = if (selected) Color.White else ZybColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
