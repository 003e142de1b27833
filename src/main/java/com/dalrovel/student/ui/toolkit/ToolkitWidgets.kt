package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONArray
import org.json.JSONObject

// ── Text: every toolkit helper name translates through L10n.tz ──
internal fun localize(context: Context, src: String, vararg args: Any?) = L10n.tz(context, src, *args)
internal fun tz(context: Context, src: String, vararg args: Any?) = L10n.tz(context, src, *args)
internal fun translate(context: Context, src: String, vararg args: Any?) = L10n.tz(context, src, *args)
internal fun toolkitText(context: Context, src: String, vararg args: Any?) = L10n.tz(context, src, *args)
internal fun toolkitString(context: Context, src: String, vararg args: Any?) = L10n.tz(context, src, *args)
internal fun stringFor(context: Context, label: String, vararg args: Any?) = L10n.tz(context, label, *args)
internal fun Context.toolkitScreenString(src: String, vararg args: Any?) = L10n.tz(this, src, *args)

// ── Colours and constants ──
internal val RISK_RED = Color(0xFFDC2626)
internal val RISK_YELLOW = Color(0xFFD97706)
internal val RISK_GREEN = Color(0xFF16A34A)

/** Enrolment standing codes and their labels. */
internal val LEVEL_TEXT: Map<String, String> = mapOf("green" to "学位较有保障", "yellow" to "存在分流风险", "red" to "学位紧张")

/** Standing codes, and risk levels 低/中/高. */
internal fun levelColor(level: String): Color = when (level) {
    "green", "低" -> RISK_GREEN
    "yellow", "中" -> RISK_YELLOW
    "red", "高" -> RISK_RED
    else -> ZybColors.textSecondary
}

/** 冲稳保垫 */
internal fun tierColor(tier: String): Color = when (tier) {
    "冲" -> RISK_RED
    "稳" -> RISK_YELLOW
    "保" -> RISK_GREEN
    "垫" -> ZybColors.primary
    else -> ZybColors.textSecondary
}

internal val ZK_TYPES: List<String> = listOf("统招", "指标到校", "五年一贯制")

/** Subject-type codes of the same-score lookup; blank lets the server pick. */
internal val SAME_SCORE_TYPES: List<Pair<String, String>> = listOf("" to "不限", "1" to "物理类", "2" to "历史类", "3" to "综合")

/** Fee columns: key sent per school, then the label. */
internal val FEE_COLS: List<Pair<String, String>> = listOf(
    "tuition" to "保教费/月", "meal" to "伙食费/月", "bus" to "校车费/月",
    "uniform" to "校服/年", "misc" to "杂费/年", "other" to "其他/年",
)

// ── JSON helpers ──
internal fun objects(arr: JSONArray?): List<JSONObject> =
    if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

@JvmName("objectsOf")
internal fun JSONArray?.objects(): List<JSONObject> = objects(this)

internal fun strings(arr: JSONArray?): List<String> =
    if (arr == null) emptyList() else (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() && it != "null" }

/** Whole numbers stay integers; blank or non-numeric text is null, so put() leaves the key out. */
internal fun numOrNull(text: String): Number? = text.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull() }

// ── Form widgets ──
@Composable
internal fun SecTitle(text: String) {
    Text(text, Modifier.padding(top = 8.dp), ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun Muted(text: String) {
    Text(text, color = ZybColors.textMuted, fontSize = 12.sp)
}

@Composable
internal fun Body(text: String, color: Color = ZybColors.textSecondary) {
    Text(text, color = color, fontSize = 13.sp, lineHeight = 20.sp)
}

/** One horizontally scrolling row of chips; the chip whose key equals value is selected. */
@Composable
internal fun <K> ChipChoice(options: List<Pair<K, String>>, value: K, onChange: (K) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (k, label) -> FilterChip(selected = value == k, onClick = { onChange(k) }, label = { Text(label) }) }
    }
}

@Composable
internal fun TextInputField(label: String, value: String, modifier: Modifier = Modifier, maxLen: Int = 40, onChange: (String) -> Unit) {
    OutlinedTextField(value, { onChange(it.take(maxLen)) }, modifier, label = { Text(label) }, singleLine = true)
}

/** Digits and one decimal point only. */
@Composable
internal fun NumField(label: String, value: String, modifier: Modifier = Modifier, onChange: (String) -> Unit) {
    OutlinedTextField(
        value,
        { v -> if (v.all { it.isDigit() || it == '.' } && v.count { it == '.' } <= 1) onChange(v.take(10)) },
        modifier,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), ZybColors.textPrimary, fontSize = 14.sp)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
internal fun LevelBadge(text: String, color: Color) {
    Text(text, Modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 4.dp), color, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun Bullets(lines: List<String>, color: Color = ZybColors.textSecondary) {
    lines.forEach { Body("· $it", color) }
}

/** Tapping an item ticks or unticks it in checked. */
@Composable
internal fun CheckList(items: List<String>, checked: SnapshotStateList<String>) {
    items.forEach { item ->
        val on = item in checked
        val toggle = { if (on) checked.remove(item) else checked.add(item); Unit }
        Row(Modifier.fillMaxWidth().clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = on, onCheckedChange = { toggle() })
            Body(item, ZybColors.textPrimary)
        }
    }
}

/** Time on the left, event on the right. */
@Composable
internal fun Timeline(objects: List<JSONObject>) {
    objects.forEach { o ->
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
            Text(str(o, "time", "date"), Modifier.width(96.dp), ZybColors.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Body(str(o, "title", "text", "desc"))
        }
    }
}

/** A part of the star rating: each part counts 0 to 2. */
@Composable
internal fun HBar(label: String, value: Double) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(120.dp), ZybColors.textSecondary, fontSize = 12.sp)
        Box(Modifier.weight(1f).height(8.dp).background(Color(0xFFE2E8F0), RoundedCornerShape(999.dp))) {
            Box(Modifier.fillMaxWidth((value / 2.0).toFloat().coerceIn(0f, 1f)).height(8.dp).background(ZybColors.amber, RoundedCornerShape(999.dp)))
        }
        Text(" ${value.toInt()}", color = ZybColors.textMuted, fontSize = 12.sp)
    }
}

@Composable
internal fun ProvinceLabel(p: String) {
    Text(p)
}

// ── Button labels ──
@Composable internal fun AddRowLabel(context: Context) = Text(stringFor(context, "添加志愿"))
@Composable internal fun RemoveRowLabel(context: Context) = Text(stringFor(context, "删除"))
@Composable internal fun DiagnoseLabel(context: Context) = Text(stringFor(context, "志愿风险诊断"))
@Composable internal fun EnrollButtonLabel(context: Context) = Text(toolkitString(context, "测算顺位"))
@Composable internal fun TransferButtonLabel(context: Context) = Text(tz(context, "评估转学可行度"))
@Composable internal fun RemoveRowContent(context: Context) = Text(translate(context, "删除"))
@Composable internal fun AddRowContent(context: Context) = Text(translate(context, "添加园所"))
@Composable internal fun CalculateContent(context: Context) = Text(translate(context, "计算费用"))

/** A small spinner while the query runs, else the label. */
internal fun BusyButtonContent(busy: MutableState<Boolean>, context: Context): @Composable RowScope.() -> Unit = {
    if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    else Text(localize(context, "查询同分去向"))
}
