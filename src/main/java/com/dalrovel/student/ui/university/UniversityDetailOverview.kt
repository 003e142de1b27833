/*
 * Renders overview sections into the caller's column, passing each label through L10n.tz while
 * showing its value exactly as given.
 */
package com.dalrovel.student.ui.university

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.AppearancePalette

/** Overview sections as label/value pairs, followed by a reference-only disclaimer. */
@Composable
internal fun ColumnScope.UniversityDetailOverview(
    overview: List<Pair<String, String>>,
    context: Context,
    palette: AppearancePalette,
) {
    // Pairs render in list order, and an empty list leaves only the closing notice.
    for ((label, value) in overview) {
        // The inner column keeps each heading 4dp above its value, while spacing between sections
        // is left to the enclosing column.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(L10n.tz(context, label), color = palette.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(value, color = palette.textSecondary, fontSize = 13.sp, lineHeight = 21.sp)
        }
    }
    // Emitted after the loop, so this notice always ends the section.
    Text(
        L10n.tz(context, "以下内容由平台整理，仅供参考，请以学校官网和招生章程为准。"),
        color = palette.textMuted,
        fontSize = 11.sp,
        lineHeight = 16.sp,
    )
}
