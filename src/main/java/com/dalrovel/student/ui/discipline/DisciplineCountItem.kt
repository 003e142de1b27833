package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.AppearancePalette

import org.json.JSONObject

/** Headline with the number of root entries of the current system's first level. */
internal fun DisciplineCountItem(
    system: DSystem,
    palette: AppearancePalette,
    roots: MutableState<List<JSONObject>>,
    locale: AppAppearancePrefs.UiLocale,
): @Composable LazyItemScope.() -> Unit = {
    Text(tz(locale, "共 {0} 个{1}", roots.value.size, tz(locale, system.levelNames.getOrElse(0){"学科门类"})),
                    color = palette.textPrimary,
                    fontWeight = FontWeight.Bold, fontSize = 16.sp)
}
