/*
 * Renders a bold 16sp heading for a lazy list item that joins the child level's name and a count
 * of the children array's entries with a middle dot.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalrovel.student.ui.theme.AppearancePalette

import org.json.JSONArray

@Composable
internal fun LazyItemScope.NodeDetailChildLevelTitle(
    childLevelName: String,
    children: JSONArray,
    palette: AppearancePalette,
    tz: (String, Array<out Any?>) -> String,
) {
    // The count is passed to nodeDetailFormat with the "{0} 项" pattern and tz, so three children
    // fill the placeholder with 3.
    Text(
        "$childLevelName · ${nodeDetailFormat(tz, "{0} 项", children.length())}",
        color = palette.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
