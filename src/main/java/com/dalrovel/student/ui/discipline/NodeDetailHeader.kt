/*
 * Draws the top row of a node detail view: a back button that calls onBack, then a single-line
 * breadcrumb built from the system name and the path array.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONArray

@Composable
internal fun LazyItemScope.NodeDetailHeader(
    onBack: () -> Unit,
    path: JSONArray,
    system: DSystem,
    palette: AppearancePalette,
    translate: (String, Array<out Any?>) -> String,
) {
    // Take a path of three objects: the breadcrumb reads system name / entry 0 / entry 1. An empty
    // or single-entry path gives only the system name, because 0 until length-1 is then empty.
    // Entries that are not objects are dropped by mapNotNull. Overlong text ends in an ellipsis.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            // The content description comes through nodeDetailFormat and translate. The icon tint
            // follows palette.textSecondary, while the breadcrumb uses the fixed
            // ZybColors.textMuted.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                nodeDetailFormat(translate, "返回"),
                tint = palette.textSecondary,
            )
        }
        // Breadcrumb: system name followed by the ancestors, leaving out the current (last) node
        Text(
            listOf(nodeDetailFormat(translate, system.name))
                .plus((0 until path.length() - 1).mapNotNull { i -> path.optJSONObject(i)?.let { str(it, "displayName", "name") } })
                .joinToString(" / "),
            color = ZybColors.textMuted,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
