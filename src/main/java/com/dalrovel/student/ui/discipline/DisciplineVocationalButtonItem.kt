/*
 * Builds one lazy-list item, a pill-shaped text button in the primary colour that switches the
 * screen's discipline system when tapped. It hands switchSystem the same stack, cache, key,
 * results and top-data state that DisciplineSystemSwitchLambda uses. The literal "vocational"
 * stands where that class passes a DSystem.key, so it has to equal the key string of the target
 * system.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.theme.ZybColors

import org.json.JSONObject

/**
 * Modifier order shapes the result. clip comes before background, so the fill and the click ripple
 * follow the fully rounded shape, and the border is drawn on that same shape. padding comes after
 * clickable, so the whole padded pill takes taps, not just the text.
 */
internal fun DisciplineVocationalButtonItem(
    systemKey: MutableState<String>,
    stackIds: SnapshotStateList<Long>,
    nodeCache: Map<Long, JSONObject>,
    locale: AppAppearancePrefs.UiLocale,
    results: MutableState<List<JSONObject>?>,
    topData: MutableState<JSONObject?>,
): @Composable LazyItemScope.() -> Unit = {
    // 「看高职专科专业」入口：直接切换到职业教育专业体系
                Text(tz(locale, "看高职专科专业"), color = ZybColors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(50))
                        .background(ZybColors.primary.copy(alpha = 0.10f))
                        .border(1.dp, ZybColors.primary.copy(alpha = 0.28f), RoundedCornerShape(50))
                        .clickable { switchSystem(stackIds, nodeCache, systemKey, results, topData,
                            "vocational") }
                        .padding(horizontal = 14.dp, vertical = 8.dp))
}
