/*
 * Lays out one result JSONObject: a row with the tier badge and tier name, then reasons, optional
 * risks, local rules, a materials checklist with a progress count, and a timeline. Missing nested
 * objects are replaced by empty ones, so reads never start from null.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONObject

// Detail block: tier badge and name, then the sections of the result
internal class ToolkitDetailContent(private val detail: JSONObject, private val enChecked: SnapshotStateList<String>, private val context: Context) : @Composable () -> Unit {
  @Composable override fun invoke() {
    val level = str(detail, "level")
    // An absent tierInfo becomes an empty object, so str(ti, ...) is never handed null.
    val ti = detail.optJSONObject("tierInfo") ?: JSONObject()
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
      // Known levels map through LEVEL_TEXT to a label, and an unknown level shows its raw value.
      LevelBadge(localize(context, LEVEL_TEXT[level] ?: level), levelColor(level))
      Text(localize(context, str(ti, "name")), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
    }
    Body(localize(context, str(ti, "desc")))
    // cityKnown defaults to true, so this notice appears only when the field is present and false.
    if (!detail.optBoolean("cityKnown", true)) Muted(localize(context, "暂未收录该城市细则，按通用规则测算"))
    SecTitle(localize(context, "判定依据")); Bullets(strings(detail.optJSONArray("reasons")))
    val risks = strings(detail.optJSONArray("risks"))
    // The whole risk section, heading included, is skipped when the list is empty, while reasons
    // always get their heading.
    if (risks.isNotEmpty()) { SecTitle(localize(context, "风险提示")); Bullets(risks, RISK_RED) }
    val cr = detail.optJSONObject("cityRule") ?: JSONObject()
    SecTitle(localize(context, "当地规则")); Body(str(cr, "allocation")); Body(str(cr, "privateRule"))
    val mats = strings(detail.optJSONArray("materials"))
    SecTitle(localize(context, "材料清单")); CheckList(mats, enChecked)
    // Compares the size of enChecked with the material count; for example, two ticks against five
    // materials shows 2 / 5.
    Muted(localize(context, "已准备 {0} / {1}", enChecked.size, mats.size))
    SecTitle(localize(context, "报名时间线")); Timeline(objects(detail.optJSONArray("timeline")))
  }
}
