/*
 * Renders a bold heading item that shows how many search results there are, localized through tz.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.AppearancePalette
import org.json.JSONObject

@Composable
internal fun LazyItemScope.ResultCountItem(
    list: List<JSONObject>,
    palette: AppearancePalette,
    locale: AppAppearancePrefs.UiLocale,
) {
    // The count is list.size, passed to tz as the argument for the {0} placeholder: a list of 5
    // fills it with 5, and an empty list shows 0.
    Text(
        "${tz(locale, "搜索结果")} · ${tz(locale, "{0} 项", list.size)}",
        color = palette.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
