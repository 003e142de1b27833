/*
 * Lays out the schools array as wrapping rounded chips, eight dp apart in both directions, each
 * labelled with a school name and optional province. Each name is looked up in CatalogRepository.
 * A match gives the chip primary-coloured text, a tinted border and a tap that opens that
 * university id. Otherwise the chip keeps palette colours and ignores taps.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.CatalogRepository
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

import org.json.JSONArray

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.NodeDetailSchoolChips(schools: JSONArray, palette: AppearancePalette, onOpenUniversity: (String) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        for (i in 0 until schools.length()) {
            // Entries that are not JSON objects are skipped, so they do not stop the row.
            val school = schools.optJSONObject(i) ?: continue
            // Three candidate keys are handed to str, and a blank result drops the chip
            // altogether.
            val name = school.str("school_name", "schoolName", "name")
            if (name.isBlank()) continue
            // Only schools known to the catalog are highlighted and clickable
            val universityId = CatalogRepository.universityIdByName(name)
            // Blank parts are filtered out, so a missing province leaves just the name instead of
            // a trailing " · ".
            val label = listOf(name, school.str("province")).filter { it.isNotBlank() }.joinToString(" · ")
            // Clip precedes background and clickable, so both the card fill and the touch ripple
            // follow the 12dp rounded corners.
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(palette.card)
                    .border(
                        1.dp,
                        if (universityId != null) ZybColors.primary.copy(alpha = 0.35f) else palette.border,
                        RoundedCornerShape(12.dp),
                    )
                    .then(if (universityId != null) Modifier.clickable { onOpenUniversity(universityId) } else Modifier)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = if (universityId != null) ZybColors.primary else palette.textPrimary,
                fontSize = 12.sp,
            )
        }
    }
}
