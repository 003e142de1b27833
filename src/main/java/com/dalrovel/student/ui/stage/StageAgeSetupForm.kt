/*
 * Builds a form where a student picks a school stage, a grade and an age, then finishes by saving
 * those values. The form keeps no state of its own: stage, age, grade and the age-link flag come
 * in as parameters, and every tap or drag goes back to the caller through onStage, onGrade, onAge,
 * onSyncAge and onTouchGrade, which must recompose it with the new values. While syncAgeOnStage is
 * true, choosing a stage also moves the age to that stage's middle age, and any manual age change
 * turns that link off. Both finish controls run saveFromForm and then onFinished.
 */
package com.dalrovel.student.ui.stage

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the stage, grade and age form. Every selection is handed straight to the caller's
 * hoisted state through the onX callbacks, so the caller sees each change as it happens.
 * Nothing is persisted until one of the finish actions runs.
 */
@Composable
internal fun StageAgeSetupForm(
    modifier: Modifier,
    firstLaunch: Boolean,
    context: Context,
    palette: AppearancePalette,
    accent: Color,
    api: ApiClient?,
    userId: String?,
    scope: CoroutineScope,
    onFinished: () -> Unit,
    allowSkip: Boolean,
    stage: String,
    onStage: (String) -> Unit,
    age: Int,
    onAge: (Int) -> Unit,
    syncAgeOnStage: Boolean,
    onSyncAge: (Boolean) -> Unit,
    grade: String,
    onGrade: (String) -> Unit,
    gradeTouched: Boolean,
    onTouchGrade: () -> Unit,
) {

    // Reads stage, age and grade as captured in the current composition, so it saves whatever the
    // caller last passed in. The local store is written before the server sync is called. The main
    // button and the optional skip row both use this same step.
    fun saveFromForm() {
        StudentStageStore.save(context, stage, age, true, grade)
        syncServerIfNeeded(api, userId, stage, age, scope, grade)
    }

    // Modifier order decides the bottom spacing: the navigation-bar inset sits between the
    // horizontal padding and the 28 dp bottom padding, so on first launch the bottom gap is the
    // inset plus 28 dp. Otherwise it is 28 dp alone.
    Column(
        modifier = modifier
            .padding(horizontal = 18.dp)
            .then(if (firstLaunch) Modifier.navigationBarsPadding() else Modifier)
            .padding(bottom = 28.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            L10n.tz(context, "选择学段与年龄"),
            color = palette.textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = (-0.4).sp,
            lineHeight = 32.sp,
        )
        Text(
            L10n.tz(
                context,
                "我们会按学段展示首页、升学路径与 AI 建议，之后可在「我的」里修改。",
            ),
            color = palette.textSecondary,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                L10n.tz(context, "当前学段"),
                color = palette.textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.4.sp,
            )
            // The stage label is translated on its own, then placed into the template with the
            // age. weight(1f, fill = false) lets this summary shrink to the width left by the
            // title without stretching past its content, and maxLines is not set, so long text
            // wraps.
            Text(
                L10n.tz(
                    context,
                    "{0} · {1} 岁",
                    L10n.tz(context, StudentStageStore.stageLabel(stage)),
                    age,
                ),
                color = accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f, fill = false).padding(start = 12.dp),
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each option is a key-label pair. Every tile gets weight 1f, so all stages share the
            // row equally, and a tile counts as selected only when its key equals the current
            // stage string.
            StudentStageStore.stageOptions.forEach { (key, label) ->
                val labelT = L10n.tz(context, label)
                StageTileCard(
                    code = key,
                    label = labelT,
                    selected = stage == key,
                    accent = accent,
                    ap = palette,
                    modifier = Modifier.weight(1f),
                ) {
                    // syncAgeOnStage is the value from this composition. For example, with the
                    // link on, tapping a stage reports the key and then that stage's middle age.
                    // After a drag on the age card has called onSyncAge(false), later stage taps
                    // report only the key.
                    onStage(key)
                    if (syncAgeOnStage) {
                        onAge(StudentStageStore.middleAge(key))
                    }
                }
            }
        }

        Text(
            L10n.tz(context, "年级"),
            color = palette.textMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp,
        )
        // Grade options depend on the current stage and are laid out four per row. Six options
        // give rows of 4 and 2, and an empty list draws no rows. Picking a new stage does not
        // change grade.
        StudentStageStore.gradeOptions(stage).chunked(4).forEach { rowOpts ->
            Row(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A tile is selected only when its key equals grade. If the current grade is not
                // among this stage's options, no tile shows as selected.
                rowOpts.forEach { (key, label) ->
                    val selected = grade == key
                    val tileShape = RoundedCornerShape(12.dp)
                    // shadow comes before clip, so the shadow is drawn outside the rounded
                    // outline. clip comes before background and clickable, so the gradient and the
                    // press ripple stay inside the 12 dp corners.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(38.dp)
                            .shadow(
                                elevation = if (selected) 6.dp else 2.dp,
                                shape = tileShape,
                                ambientColor = accent.copy(alpha = 0.20f),
                                spotColor = accent.copy(alpha = 0.20f),
                            )
                            .clip(tileShape)
                            .background(
                                if (selected) {
                                    // Each end of the gradient is 88% accent, blended 12% toward
                                    // white or 12% toward black, so a selected tile stays close to
                                    // the accent with slight depth.
                                    Brush.linearGradient(
                                        listOf(
                                            lerp(accent, Color.White, 0.12f),
                                            lerp(accent, Color.Black, 0.12f),
                                        ),
                                    )
                                } else {
                                    // Dark palettes take both gradient stops from the palette's
                                    // card colours. Light palettes use two fixed colours.
                                    Brush.linearGradient(
                                        listOf(
                                            if (palette.isDark) palette.card else Color.White,
                                            if (palette.isDark) palette.cardAlt else Color(0xFFF4F7FD),
                                        ),
                                    )
                                },
                            )
                            .border(
                                1.dp,
                                when {
                                    // when checks selected first, so a selected tile gets this
                                    // border even in a dark palette. The palette border applies
                                    // only to unselected tiles in dark mode.
                                    selected -> Gold.copy(alpha = 0.80f)
                                    palette.isDark -> palette.border
                                    else -> Color(0xFFD6E0F5)
                                },
                                tileShape,
                            )
                            .clickable(
                                onClick = {
                                    onGrade(key)
                                    onTouchGrade()
                                },
                                role = Role.RadioButton,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            L10n.tz(context, label),
                            color = if (selected) Color.White else palette.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                            maxLines = 1,
                        )
                    }
                }
                // Pad a short last row so tiles keep the same width.
                repeat(4 - rowOpts.size) {
                    // Each spacer has the same weight as a tile, so a last row of 2 gets 2 spacers
                    // and each of the 4 slots takes a quarter of the width.
                    Spacer(Modifier.weight(1f))
                }
            }
        }

        // The trailing lambda gets the new age from the card.
        AgeGlassCard(
            age = age,
            label = L10n.tz(context, "左右拖动数字调整年龄"),
            accent = accent,
            ap = palette,
        ) {
            // The age is clamped before it reaches the caller, so 0 becomes 1 and 120 becomes 99.
            // onSyncAge(false) then breaks the stage-to-age link, so later stage picks keep the
            // age the user set.
            onAge(it.coerceIn(1, 99))
            onSyncAge(false)
        }

        // The dark palette uses the theme primary colour instead of the accent. This one colour
        // feeds both the shadow tint and the button gradient below.
        val primaryCta = if (palette.isDark) ZybColors.primary else accent
        val ctaShape = RoundedCornerShape(18.dp)
        // The container colour is transparent and the content padding is zero, so the gradient Box
        // fills the whole button, and the button's shape clips it to the 18 dp corners.
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .shadow(
                    elevation = 16.dp,
                    shape = ctaShape,
                    ambientColor = primaryCta.copy(alpha = 0.38f),
                    spotColor = primaryCta.copy(alpha = 0.38f),
                ),
            onClick = {
                saveFromForm()
                onFinished()
            },
            shape = ctaShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = Color.White,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // The gradient uses the same 12% white-to-black blend as the selected grade tiles,
            // here built from primaryCta.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                lerp(primaryCta, Color.White, 0.12f),
                                lerp(primaryCta, Color.Black, 0.12f),
                            ),
                        ),
                    )
                    .border(1.dp, Color.White.copy(alpha = 0.12f), ctaShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    L10n.tz(context, "进入首页"),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.4.sp,
                    ),
                )
            }
        }

        // The skip row appears only when allowSkip is true. Its click does the same as the main
        // button: it saves the current selections, then calls onFinished, so skipping still keeps
        // the default or partly chosen values.
        if (allowSkip) {
            val skipShape = RoundedCornerShape(15.dp)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .shadow(
                        elevation = 6.dp,
                        shape = skipShape,
                        ambientColor = ShadowInk.copy(alpha = 0.08f),
                        spotColor = ShadowInk.copy(alpha = 0.08f),
                    )
                    .clip(skipShape)
                    .background(if (palette.isDark) palette.card else Color.White)
                    .border(
                        1.dp,
                        if (palette.isDark) palette.border else Color(0xFFD6E0F5),
                        skipShape,
                    )
                    .clickable(
                        onClick = {
                            saveFromForm()
                            onFinished()
                        },
                        role = Role.Button,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // The content description is null because the text beside it gives the action its
                // meaning for accessibility services.
                Icon(
                    Icons.Outlined.Schedule,
                    null,
                    modifier = Modifier.size(18.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    L10n.tz(context, "暂时用当前选择"),
                    color = accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Centred footer note under all the controls.
        Text(
            L10n.tz(context, "年龄仅用于推荐适龄内容，不会公开显示。"),
            color = palette.textMuted,
            fontSize = 11.sp,
            lineHeight = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
