/*
 * Shows a setup screen where a student picks a school stage, an age and a grade, and builds the
 * shared pieces that screen uses. StageAgeSetupScreen seeds its state once from StudentStageStore,
 * keeps the grade consistent with stage and age through an effect, and hands every value and
 * setter to StageAgeSetupForm. The available width decides the layout: a side-by-side hero and
 * form, or a stacked hero above the form. StageTileCard, StageTileLabel and AgeGlassCard render
 * the stage tiles and the age picker. syncServerIfNeeded pushes the choice to the server in the
 * background without touching local state.
 */
package com.dalrovel.student.ui.stage

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.R
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.roundToInt

internal val Gold = ZybColors.gold
private val SoftBg = ZybColors.pageBgTop
private val SoftBgBottom = ZybColors.pageBgBot
/**
 * Used at low alpha as the ambient and spot colour of the hero, back-button, chip and age-card
 * shadows, so they share one tint.
 */
internal val ShadowInk = Color(0xFF14285A)

/**
 * 学段 + 年龄选择页。
 * onBack 为空时视为首次进入，页面自行加状态栏内边距。
 */
@Composable
fun StageAgeSetupScreen(
    allowSkip: Boolean = false,
    onFinished: () -> Unit,
    onBack: (() -> Unit)? = null,
    api: ApiClient? = null,
    userId: String? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ap = LocalAppearancePalette.current
    val accent = MaterialTheme.colorScheme.primary
    // 深色或品牌色板下，渐变背景取色板颜色
    val pageTop = if (ap.isDark || ap.isBrand) ap.surface else SoftBg
    val pageBottom = if (ap.isDark || ap.isBrand) ap.cardAlt else SoftBgBottom
    // No back callback means first launch. In that case the page adds its own status-bar padding,
    // and neither hero draws a back button.
    val firstLaunch = onBack == null
    // The gradient holds pageTop for the top 40% and only then blends to pageBottom. StageHero
    // fades into pageTop, so the hero's bottom edge meets an unchanged colour.
    val pageBg = Modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                0f to pageTop,
                0.40f to pageTop,
                1f to pageBottom,
            ),
        )
        .then(if (firstLaunch) Modifier.statusBarsPadding() else Modifier)

    // Read once per composition through remember, so store changes made elsewhere while this
    // screen is shown are not picked up.
    val initial = remember { StudentStageStore.load(ctx) }
    // Before setup is done, the stored stage goes through inferFromLegacy instead of being used
    // as-is. After setup, the saved stage is trusted directly.
    var stage by remember {
        mutableStateOf(
            if (initial.setupDone) initial.stage else StudentStageStore.inferFromLegacy(initial.stage),
        )
    }
    var age by remember {
        mutableIntStateOf(
            if (initial.setupDone) initial.age else {
                // Before setup, a stored age outside 1..99 (for example 0) is replaced by
                // middleAge of the inferred stage. This keeps the slider and drag range valid from
                // the start.
                if (initial.age in 1..99) initial.age else StudentStageStore.middleAge(stage)
            },
        )
    }
    // True only when setup has not been done yet. It is stored here so the flag survives
    // recomposition, and the form reads and changes it through onSyncAge.
    var syncAgeOnStage by remember { mutableStateOf(!initial.setupDone) }
    // A blank stored grade falls back to defaultGrade for the starting stage and age.
    var grade by remember {
        mutableStateOf(
            initial.grade.ifBlank { StudentStageStore.defaultGrade(stage, age) },
        )
    }
    // Starts true after a finished setup, so the saved grade is not overwritten by a default on
    // entry. Both onGrade and onTouchGrade set it.
    var gradeTouched by remember { mutableStateOf(initial.setupDone) }

    // Runs on first composition and again whenever stage or age changes, but not when only grade
    // changes. The grade is replaced by defaultGrade when the user never picked one, or when the
    // current grade is not among gradeOptions(stage) (compared by the pair's first value). So a
    // hand-picked grade still resets after switching to a stage that lacks it.
    LaunchedEffect(stage, age) {
        val valid = StudentStageStore.gradeOptions(stage).any { it.first == grade }
        if (!gradeTouched || !valid) {
            grade = StudentStageStore.defaultGrade(stage, age)
        }
    }

    BoxWithConstraints(modifier = pageBg) {
        // Both conditions must hold. A 900×600dp window is wide; a 900×1000dp portrait window
        // stays stacked.
        val wide = maxWidth >= 840.dp && maxWidth > maxHeight
        // One form lambda serves both layouts, so the state and callbacks cannot diverge between
        // them; only the modifier differs. onGrade also marks the grade as touched, which stops
        // the effect above from resetting it.
        val form: @Composable (Modifier) -> Unit = { formModifier ->
            StageAgeSetupForm(
                modifier = formModifier,
                firstLaunch = firstLaunch,
                context = ctx,
                palette = ap,
                accent = accent,
                api = api,
                userId = userId,
                scope = scope,
                onFinished = onFinished,
                allowSkip = allowSkip,
                stage = stage,
                onStage = { stage = it },
                age = age,
                onAge = { age = it },
                syncAgeOnStage = syncAgeOnStage,
                onSyncAge = { syncAgeOnStage = it },
                grade = grade,
                onGrade = {
                    grade = it
                    gradeTouched = true
                },
                gradeTouched = gradeTouched,
                onTouchGrade = { gradeTouched = true },
            )
        }
        // In the wide layout the hero takes all width left after the fixed 480dp form column, and
        // the form scrolls on its own.
        if (wide) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
            ) {
                StageSideHero(
                    dark = ap.isDark,
                    onBack = onBack,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Arrangement.Center inside verticalScroll centres the form only when it is
                // shorter than the viewport; taller content simply scrolls.
                Column(
                    modifier = Modifier
                        .width(480.dp)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(Modifier.height(16.dp))
                    form(Modifier.fillMaxWidth())
                }
            }
        } else {
            // In the stacked layout the whole page scrolls, including the hero. The form is capped
            // at 600dp and lifted 8dp so it overlaps the hero's faded bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // pageTop is passed as the fade colour, so the hero's bottom edge matches the
                // start of the page gradient.
                StageHero(pageTop, ap.isDark, accent, onBack)
                form(
                    Modifier
                        .widthIn(max = 600.dp)
                        .fillMaxWidth()
                        .offset(y = (-8).dp),
                )
            }
        }
    }
}

@Composable
private fun StageSideHero(
    dark: Boolean,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    val shape = RoundedCornerShape(28.dp)
    // The image fills the rounded panel with Crop. The shadow is applied before the clip, so it
    // draws outside the rounded shape instead of being cut off.
    Box(
        modifier = modifier
            .shadow(
                18.dp,
                shape,
                ambientColor = ShadowInk.copy(alpha = 0.18f),
                spotColor = ShadowInk.copy(alpha = 0.18f),
            )
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = painterResource(R.drawable.img_stage_age_hero_side),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // An 18% black layer darkens the image in dark mode, the same as in StageHero.
        if (dark) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.18f)))
        }
        if (onBack != null) {
            // The button gets a near-opaque white pill so it stays readable over any part of the
            // image. Its colours are fixed and do not follow the palette.
            TextButton(
                onClick = onBack,
                modifier = Modifier
                    .padding(start = 14.dp, top = 14.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.86f)),
                contentPadding = PaddingValues(start = 10.dp, top = 6.dp, end = 14.dp, bottom = 6.dp),
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = ZybColors.textPrimary,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    L10n.t(ctx, "back"),
                    fontSize = 14.sp,
                    color = ZybColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
private fun StageHero(
    fadeTo: Color,
    dark: Boolean,
    accent: Color,
    onBack: (() -> Unit)?,
) {
    val ctx = LocalContext.current
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // 高度取宽度的 0.42 倍，限制在 236–360dp 之间
        val heroHeight = (maxWidth * 0.42f).coerceIn(236.dp, 360.dp)
        // Worked values for the height: a 400dp width gives 168dp, raised to 236dp; 700dp gives
        // 294dp; 1000dp gives 420dp, capped at 360dp.
        Box(Modifier.fillMaxWidth().height(heroHeight)) {
            Image(
                painter = painterResource(R.drawable.img_stage_age_hero),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // 深色模式下用黑色遮罩压暗
            if (dark) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.18f)),
                )
            }
            // Both gradients end fully opaque in fadeTo, so the last row of the hero is exactly
            // the page colour and the offset form sits on a seamless background.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        if (dark) {
                            // 深色主题：底部较早过渡到页面背景色
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.45f to Color.Transparent,
                                0.8f to fadeTo.copy(alpha = 0.8f),
                                1f to fadeTo,
                            )
                        } else {
                            // 浅色：底部较晚过渡到页面背景色
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.66f to Color.Transparent,
                                0.9f to fadeTo.copy(alpha = 0.72f),
                                1f to fadeTo,
                            )
                        },
                    ),
            )
            // Shown only when a back callback exists, so a first launch has no way back from the
            // hero.
            if (onBack != null) {
                val backShape = RoundedCornerShape(50)
                TextButton(
                    onClick = onBack,
                    modifier = Modifier
                        .padding(start = 10.dp, top = 8.dp)
                        .shadow(
                            8.dp,
                            backShape,
                            ambientColor = ShadowInk.copy(alpha = 0.14f),
                            spotColor = ShadowInk.copy(alpha = 0.14f),
                        )
                        .clip(backShape)
                        .background(Color.White.copy(alpha = 0.86f)),
                    contentPadding = PaddingValues(start = 10.dp, top = 6.dp, end = 14.dp, bottom = 6.dp),
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = ZybColors.textPrimary,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        L10n.t(ctx, "back"),
                        fontSize = 14.sp,
                        color = ZybColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // 左下角的路径标签
            val chipShape = RoundedCornerShape(50)
            // The chip sits bottom-start, above the faded area. Its small square swatch is a
            // gradient from a 25%-lightened accent to the accent itself.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 18.dp, bottom = 22.dp)
                    .shadow(
                        10.dp,
                        chipShape,
                        ambientColor = ShadowInk.copy(alpha = 0.12f),
                        spotColor = ShadowInk.copy(alpha = 0.12f),
                    )
                    .clip(chipShape)
                    .background(Color.White.copy(alpha = 0.88f))
                    .border(1.dp, Gold.copy(alpha = 0.35f), chipShape)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(lerp(accent, Color.White, 0.25f), accent),
                            ),
                        ),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    L10n.tz(ctx, "全学段升学路径"),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    color = ZybColors.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
internal fun StageTileCard(
    code: String,
    label: String,
    selected: Boolean,
    accent: Color,
    ap: AppearancePalette,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The interaction source is shared between selectable and collectIsPressedAsState, so the
    // press scale follows the same touches that trigger selection.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Pressed wins over selected. A selected tile shrinks to 0.96 while held, then springs back to
    // 1.05; an unselected tile rests at 1.
    val scale by animateFloatAsState(
        targetValue = when {
            pressed -> 0.96f
            selected -> 1.05f
            else -> 1f
        },
        animationSpec = spring(dampingRatio = 0.72f, stiffness = 380f),
        label = "stageScale",
    )
    val tileShape = RoundedCornerShape(16.dp)
    // The shadow takes an accent glow only when selected, otherwise a faint black.
    val glow = if (selected) accent.copy(alpha = 0.30f) else Color.Black.copy(alpha = 0.08f)
    // 深色主题下未选中边框用 ap.border
    val mutedBorder = if (ap.isDark) SolidColor(ap.border) else Brush.linearGradient(
        listOf(Color.White, Color.White.copy(alpha = 0.7f)),
    )
    // indication is null, so the spring scale is the only press feedback. Role.RadioButton makes
    // accessibility services announce the tiles as a single-choice group.
    Column(
        modifier = modifier
            .scale(scale)
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = null,
                role = Role.RadioButton,
            ) { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // aspectRatio(1f) keeps the image area square at whatever width the parent gives. The
        // shadow, border width and border brush all grow when selected.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .shadow(
                    if (selected) 14.dp else 6.dp,
                    tileShape,
                    ambientColor = glow,
                    spotColor = glow,
                )
                .clip(tileShape)
                .border(
                    if (selected) 2.dp else 1.dp,
                    if (selected) {
                        Brush.linearGradient(
                            listOf(
                                Gold.copy(alpha = 0.9f),
                                accent.copy(alpha = 0.75f),
                                Gold.copy(alpha = 0.55f),
                            ),
                        )
                    } else {
                        mutedBorder
                    },
                    tileShape,
                ),
        ) {
            // The image comes from stageTileDrawable, so codes that normalize to no known stage
            // still render the primary tile image.
            Image(
                painter = painterResource(stageTileDrawable(code)),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The check badge appears only on the selected tile, inset 4dp from the top-end
            // corner.
            if (selected) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(18.dp)
                        .shadow(
                            4.dp,
                            CircleShape,
                            ambientColor = accent.copy(alpha = 0.35f),
                            spotColor = accent.copy(alpha = 0.35f),
                        )
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(lerp(accent, Color.White, 0.2f), accent),
                            ),
                        )
                        .border(1.5.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color.White,
                    )
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        StageTileLabel(label, if (selected) accent else ap.textSecondary)
    }
}

/** 学段标签：溢出时逐步缩小字号；含空格时允许两行并省略截断。 */
@Composable
private fun StageTileLabel(text: String, color: Color) {
    // Only a label with an inner space may wrap to two lines, with an ellipsis. A single word
    // stays on one line and is clipped.
    val twoLine = text.trim().contains(' ')
    // 文本变化时重置字号；布局溢出则每次缩小 0.5sp，最低到 8sp
    var fontSp by remember(text) { mutableFloatStateOf(10.5f) }
    // Each overflowing layout lowers fontSp, which recomposes and lays out again. From 10.5sp that
    // is at most five steps, to 8sp. Because the size is remembered per text, it does not grow
    // back if more width appears later.
    Text(
        text,
        color = color,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.Bold,
        fontSize = fontSp.sp,
        lineHeight = (fontSp + 2.5f).sp,
        maxLines = if (twoLine) 2 else 1,
        softWrap = twoLine,
        overflow = if (twoLine) TextOverflow.Ellipsis else TextOverflow.Clip,
        onTextLayout = { result ->
            if (result.hasVisualOverflow && fontSp > 8f) fontSp -= 0.5f
        },
    )
}

/**
 * 年龄卡片：大号数字可水平拖动调节，下方滑块范围 1–99 岁。
 */
@Composable
internal fun AgeGlassCard(
    age: Int,
    label: String,
    accent: Color,
    ap: AppearancePalette,
    onAgeChange: (Int) -> Unit,
) {
    val ctx = LocalContext.current
    val shape = RoundedCornerShape(20.dp)
    // This description replaces the semantics of the draggable number row, so screen readers hear
    // one phrase instead of the separate number and unit.
    val ageDesc = L10n.tz(ctx, "年龄 {0} 岁", age)
    val surface = Modifier
        .fillMaxWidth()
        .shadow(
            16.dp,
            shape,
            ambientColor = ShadowInk.copy(alpha = 0.10f),
            spotColor = ShadowInk.copy(alpha = 0.10f),
        )
        .clip(shape)
        // 深色：card → cardAlt 渐变；浅色：白色到浅蓝渐变
        .background(
            if (ap.isDark) {
                Brush.linearGradient(listOf(ap.card, ap.cardAlt))
            } else {
                Brush.linearGradient(listOf(Color.White, Color(0xFFF3F7FF)))
            },
        )
    val border = if (ap.isDark) {
        SolidColor(ap.border)
    } else {
        Brush.linearGradient(
            listOf(
                Color.White,
                Gold.copy(alpha = 0.5f),
                accent.copy(alpha = 0.2f),
                Gold.copy(alpha = 0.25f),
            ),
        )
    }
    Column(
        modifier = surface
            .border(1.dp, border, shape)
            .padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            // One age step per 18dp of drag. At density 2 that is 36px.
            val stepPx = with(androidx.compose.ui.platform.LocalDensity.current) { 18.dp.toPx() }
            // Holds drag distance not yet turned into whole steps. It is reset at the start of
            // each drag.
            var dragAcc by remember { mutableFloatStateOf(0f) }
            // pointerInput(Unit) never restarts, so its handler would otherwise keep the age from
            // the first composition. latest always returns the current age.
            val latest = rememberUpdatedState(age)
            // 数字区水平拖动：每 18dp 调整 1 岁
            Row(
                Modifier
                    .clearAndSetSemantics { contentDescription = ageDesc }
                    .pointerInput(Unit) {
                        // The accumulated delta is truncated toward zero. At 36px per step, an
                        // 80px drag gives 2 steps with 8px left, and −40px gives −1 step with −4px
                        // left. The result is clamped to 1..99, so dragging past a bound reports
                        // the bound again.
                        detectHorizontalDragGestures(
                            onDragStart = { dragAcc = 0f },
                            onHorizontalDrag = { change, delta ->
                                change.consume()
                                dragAcc += delta
                                val steps = (dragAcc / stepPx).toInt()
                                if (steps != 0) {
                                    // Only the consumed steps are subtracted, so slow drags still
                                    // add up across events instead of losing their fractions.
                                    dragAcc -= steps * stepPx
                                    val cur = latest.value
                                    onAgeChange((cur + steps).coerceIn(1, 99))
                                }
                            },
                        )
                    }
                    .padding(end = 8.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    age.toString(),
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Black,
                    color = accent,
                    letterSpacing = (-1).sp,
                    lineHeight = 48.sp,
                )
                Text(
                    L10n.tz(ctx, "岁"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = ap.textMuted,
                    modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                )
            }
            // The label takes whatever width the number row leaves and aligns to the end,
            // bottom-aligned with the number.
            Text(
                label,
                fontSize = 11.sp,
                lineHeight = 15.sp,
                color = ap.textMuted,
                textAlign = TextAlign.End,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, bottom = 6.dp),
            )
        }
        // With range 1..99 and 97 steps there are 99 stop positions, one per whole year. Rounding
        // in onValueChange keeps the reported age an integer. The ticks are transparent, so the
        // track looks continuous.
        Slider(
            value = age.toFloat(),
            onValueChange = { onAgeChange(it.roundToInt()) },
            valueRange = 1f..99f,
            steps = 97,
            colors = SliderDefaults.colors(
                thumbColor = accent,
                activeTrackColor = accent,
                activeTickColor = Color.Transparent,
                inactiveTrackColor = if (ap.isDark) ap.border else Color(0xFFD7E3FF),
                inactiveTickColor = Color.Transparent,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
        )
    }
}

/**
 * The code is normalized first, so several spellings can share one tile. Any unrecognised code
 * falls back to the primary image.
 */
private fun stageTileDrawable(code: String): Int = when (StudentStageStore.normalize(code)) {
    "primary" -> R.drawable.img_stage_tile_primary
    "junior" -> R.drawable.img_stage_tile_junior
    "senior" -> R.drawable.img_stage_tile_senior
    "univ" -> R.drawable.img_stage_tile_univ
    "kg" -> R.drawable.img_stage_tile_kg
    else -> R.drawable.img_stage_tile_primary
}

/** 仅同步到服务端，不改本地的 setupDone；失败时静默忽略。 */
fun syncServerIfNeeded(
    api: ApiClient?,
    userId: String?,
    stage: String,
    age: Int,
    scope: CoroutineScope,
    grade: String = "",
) {
    // Without a client there is nothing to call, and the function returns without launching.
    if (api == null) return
    // A null or blank user id also skips the upload entirely.
    if (userId.isNullOrBlank()) return
    // The work runs in the caller's scope and returns immediately. Cancelling that scope stops an
    // upload still in flight.
    scope.launch {
        // runCatching discards any exception, so a failed upload leaves no trace and the caller
        // cannot tell it failed.
        runCatching {
            // currentStage uses the API stage code. grade uses the readable label, or
            // gradeHint(stage, age) when the label is blank. remark is derived from age and the
            // raw grade value.
            api.saveStageProfile(
                userId,
                JSONObject()
                    .put("currentStage", StudentStageStore.apiStageCode(stage))
                    .put("grade", StudentStageStore.gradeLabel(stage, grade).ifBlank { StudentStageStore.gradeHint(stage, age) })
                    .put("remark", StudentStageStore.remarkFor(age, grade)),
            )
        }
    }
}
