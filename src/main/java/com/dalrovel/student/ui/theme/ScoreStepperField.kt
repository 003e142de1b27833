/*
 * Renders a numeric input with minus and plus circle buttons around an editable number, a row of
 * quick-adjust chips and a range label, and reports every change as text through onValueChange.
 * The field holds no number of its own: value is parsed on each composition into a baseline, and
 * every path (typing through sanitize, stepping through adjust, or tapping a chip) ends in commit
 * or a direct onValueChange call. The caller must therefore feed the new string back in as value.
 * commit clamps to min..max and formats the result as an integer or with one decimal. Focus is the
 * only state kept locally.
 */
package com.dalrovel.student.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The defaults suit a 0–750 score with unit "分". The decimal flag switches both the keyboard type
 * and the formatting in commit to allow one decimal place.
 */
@Composable
fun ScoreStepperField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    unit: String = "分",
    min: Double = 0.0,
    max: Double = 750.0,
    step: Double = 1.0,
    supportingText: String = "",
    decimal: Boolean = false
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // Tracks text field focus so the "--" placeholder hides while the user types into an empty
    // field.
    var isFocused by remember { mutableStateOf(false) }

    // parsed is null for blank or unparsable text, and in that case the buttons and chips start
    // from simulatedMax instead.
    val parsed = value.trim().toDoubleOrNull()
    val isEmpty = value.isBlank()
    // Starting value used when the field is empty. With min 0 and max 750 it is 750 × 0.72 = 540.
    // With max 100 it is 85, and with max 60 it is 60 because minOf keeps it within max.
    val simulatedMax = when {
        unit == "岁" -> 4.0
        max <= 100.0 -> minOf(85.0, max)
        else -> (max * 0.72).roundToInt().toDouble().coerceIn(min, max)
    }
    val baseline = parsed ?: simulatedMax
    // Chip steps widen with the range. Max 750 gives -10, -1, +1, +10, while max 900 gives -10,
    // -5, +5, +10. The unit "岁" gets only ±1.
    val quickDeltas = when {
        unit == "岁" -> listOf(-1, 1)
        max <= 100.0 -> listOf(-5, -1, 1, 5)
        max >= 800.0 -> listOf(-10, -5, 5, 10)
        else -> listOf(-10, -1, 1, 10)
    }

    // Every button and chip change passes through here, so the text it reports is always inside
    // min..max. Without decimal, 540.6 becomes "541".
    fun commit(number: Double) {
        val clamped = number.coerceIn(min, max)
        if (!decimal) {
            onValueChange(clamped.roundToInt().toString())
        } else {
            // Rounds to one decimal: 3.14 → 31.4 → 31 → "3.1". 2.96 → 29.6 → 30 → 3.0, which the
            // whole-number branch then reports as "3" rather than "3.0".
            val rounded = (clamped * 10).roundToInt() / 10.0
            val text = if (rounded % 1.0 == 0.0) {
                rounded.toInt().toString()
            } else {
                String.format(Locale.US, "%.1f", rounded)
            }
            onValueChange(text)
        }
    }

    // Steps from the baseline captured in this composition, so the stepped value replaces whatever
    // text is showing. Clearing focus first takes focus away from the text field.
    fun adjust(delta: Double) {
        focusManager.clearFocus()
        commit(baseline + delta)
    }

    // Filters typed text before reporting it. Unlike commit, it passes values inside the range on
    // exactly as typed, without rounding.
    fun sanitize(raw: String) {
        // Non-digits are dropped, and dots are kept only in decimal mode, so "12a" becomes "12".
        val filtered = raw.filter { it.isDigit() || (decimal && it == '.') }
            .let { input ->
                var dotted = input
                if (decimal) {
                    val dots = input.count { it == '.' }
                    // Keeps the first dot and removes later ones. For "1.2.3", cut is 2, giving
                    // "1." + "23" = "1.23".
                    if (dots > 1) {
                        val cut = input.indexOf('.') + 1
                        dotted = input.substring(0, cut) +
                            input.substring(cut).replace(".", "")
                    }
                }
                dotted
            }
        val n = filtered.toDoubleOrNull()
        when {
            // Text that does not parse, such as a lone dot or a cleared field, is passed on
            // unchanged so partial input can still be edited.
            n == null -> onValueChange(filtered)
            // Typing past the upper limit snaps to it, so "800" with max 750 reports "750".
            n > max -> commit(max)
            // A single character below min is kept so the first digit of a valid number can be
            // typed. From two characters on, a value below min is snapped to min once another
            // digit would pass max. With min 200 and max 750, "15" stays and "150" becomes "200".
            n < min && filtered.length > 1 && n * 10 > max -> commit(min)
            else -> onValueChange(filtered)
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The label is omitted entirely when blank, so the Column spacing leaves no empty gap
        // above the row.
        if (label.isNotBlank()) {
            Text(
                text = label,
                color = palette.textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.1.sp
            )
        }

        // A single shape is shared by shadow, clip and border so all three follow the same rounded
        // outline.
        val shape = RoundedCornerShape(18.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 10.dp,
                    shape = shape,
                    ambientColor = ZybColors.deepBlue.copy(alpha = 0.1f),
                    spotColor = ZybColors.deepBlue.copy(alpha = 0.16f)
                )
                .clip(shape)
                .background(
                    brush = Brush.verticalGradient(
                        colors = if (palette.isDark) {
                            listOf(palette.card, palette.cardAlt)
                        } else {
                            listOf(Color.White, ZybColors.pageBgTop.copy(alpha = 0.55f))
                        }
                    )
                )
                .border(1.dp, palette.border.copy(alpha = 0.85f), shape)
                .padding(horizontal = 12.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Disabled when the field is empty, since there is no typed value to lower, or when
            // the baseline is already at min.
            StepCircleButton(
                increase = false,
                enabled = !isEmpty && baseline > min,
                onClick = { adjust(-step) }
            )

            // 可点击的数字显示 / 键盘输入
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { focusRequester.requestFocus() }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // The placeholder and the text field share one Box, so "--" is drawn centered
                    // beneath the empty field.
                    Box(contentAlignment = Alignment.Center) {
                        // 占位提示
                        if (isEmpty && !isFocused) {
                            Text(
                                text = "--",
                                color = palette.textMuted.copy(alpha = 0.55f),
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The width grows with the text. "540" gives 3 × 22 + 12 = 78 dp, and
                        // anything shorter than two characters still gets 56 dp.
                        BasicTextField(
                            value = value,
                            onValueChange = { sanitize(it) },
                            modifier = Modifier
                                .width((value.length.coerceAtLeast(2) * 22 + 12).dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged { isFocused = it.isFocused },
                            singleLine = true,
                            textStyle = TextStyle(
                                color = if (palette.isDark) Color(0xFF93C5FD) else ZybColors.deepBlue,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            ),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            cursorBrush = SolidColor(ZybColors.primary)
                        )
                    }
                    Text(
                        text = L10n.tz(context, unit),
                        modifier = Modifier.padding(start = 4.dp, bottom = 7.dp),
                        color = palette.textSecondary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(
                    L10n.tz(context, "两侧增减 · 点数字可键盘输入"),
                    color = palette.textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Stays enabled on an empty field, where the first tap fills in simulatedMax instead
            // of stepping. Otherwise it is disabled once the baseline reaches max.
            StepCircleButton(
                increase = true,
                enabled = isEmpty || baseline < max,
                onClick = {
                    if (isEmpty) {
                        commit(simulatedMax)
                    } else {
                        adjust(step)
                    }
                }
            )
        }

        // 快捷调分 chip
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip label shows its sign explicitly: positive deltas get a "+" prefix, while
            // negative ones already carry "-".
            quickDeltas.forEach { delta ->
                val chipLabel = if (delta > 0) "+$delta" else "$delta"
                Text(
                    text = chipLabel,
                    color = if (palette.isDark) Color(0xFF93C5FD) else ZybColors.deepBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (palette.isDark) palette.cardAlt else ZybColors.pageBgMid)
                        .clickable {
                            focusManager.clearFocus()
                            // Chips on an empty field start from simulatedMax, so with max 750 the
                            // "+10" chip commits 550. commit clamps any result that would leave
                            // the range.
                            commit((if (isEmpty) simulatedMax else baseline) + delta)
                        }
                        .padding(horizontal = 12.dp, vertical = 7.dp)
                )
            }
            // The weighted spacer pushes the range label to the far end of the chip row.
            Spacer(Modifier.weight(1f))
            // toInt truncates the bounds for display, so a min of 0.5 shows as 0.
            Text(
                text = "${min.toInt()}–${max.toInt()} ${L10n.tz(context, unit)}",
                color = palette.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // The supporting text appears only when it is non-blank.
        if (supportingText.isNotBlank()) {
            Text(
                text = supportingText,
                color = palette.textSecondary,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * 两侧「－ / ＋」圆按钮（主色→辅色渐变），
 * 与中央数字显示框形成：减号｜数字｜加号。
 */
@Composable
private fun StepCircleButton(
    increase: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val palette = LocalAppearancePalette.current
    // A disabled button loses its shadow and its click handling, and its gradient uses two
    // identical colors, which draws as a flat fill.
    Box(
        modifier = Modifier
            .size(48.dp)
            .shadow(
                elevation = if (enabled) 6.dp else 0.dp,
                shape = CircleShape,
                ambientColor = ZybColors.secondary.copy(alpha = 0.28f),
                spotColor = ZybColors.secondary.copy(alpha = 0.38f)
            )
            .clip(CircleShape)
            .background(
                brush = if (enabled) {
                    Brush.linearGradient(
                        listOf(ZybColors.primary, ZybColors.secondary)
                    )
                } else {
                    Brush.linearGradient(
                        listOf(
                            if (palette.isDark) palette.cardAlt else ZybColors.pageBgMid,
                            if (palette.isDark) palette.cardAlt else ZybColors.pageBgMid
                        )
                    )
                }
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The tint switches to muted text when disabled, so the state stays visible against the
        // flat background.
        Icon(
            imageVector = if (increase) Icons.Rounded.Add else Icons.Rounded.Remove,
            contentDescription = if (increase) "+" else "-",
            modifier = Modifier.size(22.dp),
            tint = if (enabled) Color.White else palette.textMuted
        )
    }
}
