/*
 * Draws an animated robot avatar on a Compose Canvas and lets the caller pick one of many named
 * expressions. TalkingRobotIcon decides which expression to show: speaking wins, then a non-Idle
 * expression from the caller, and otherwise a timed idle cycle. It turns that expression into a
 * Face through faceOf and runs four endless float animations for bobbing, mouth motion, blinking
 * and star shimmer. drawRobot then paints the robot in fixed layers, each in design units measured
 * from the body center and scaled to pixels by u. The small helpers pt, sz, p, l, q and b perform
 * that unit-to-pixel conversion for points, sizes and path segments.
 */
package com.dalrovel.student.ui.ai

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

// ====================== 表情 ======================

/** 机器人表情枚举 */
enum class RobotExpression {
    /**
     * Idle is the only value that lets TalkingRobotIcon run its automatic expression cycle; any
     * other value is shown as given.
     */
    Idle,        // 静止休息状态：用于自然待机表情循环
    Talk,        // 说话
    Listen,      // 聆听
    Waiting,     // 等待
    Processing,  // 处理中
    Greeting,    // 招呼
    Wink,        // 眨眨眼
    Happy,       // 开心
    Laugh,       // 大叫/笑
    Amazed,      // 惊呆
    Angry,       // 愤怒
    Sad,         // 伤心
    Shy,         // 害羞
    Sorry,       // 抱歉
    Playful,     // 顽皮
    Love,        // 比心
    Surprise,    // 惊讶
    Sleepy,      // 睡眼
    Confused,    // 天旋地转
    Speechless,  // 无语
    Think,       // 沉思/想
    Curious,     // 好奇
    Doubt,       // 质疑
    Sideeye,     // 偷瞄
    Smug,        // 得意
    Cry,         // 哎呦哭(伤心)
    Determined,  // 目光如炬(专注)
    Cheer,       // 加油(开心)
    Encourage,
    Celebrate,
    Focused,
    Frustrated,
    Mischievous,
    Excited,
    Gasp,
    Disappointed,
    Hopeful,
    Relieved,
    Nervous,
    Worried,
    Proud,
    Cool,
    Bored,
    Tired,
    Oops,
    Scared,
    Idea,
    Success,
    Blank,
}


/**
 * Describes a face as one eye style and one mouth style, plus flags for overlays that drawRobot
 * paints after the face. tilt is in degrees and is applied as a clockwise rotation around the
 * bobbing body center. winkLeft replaces only the left eye with a crescent.
 */
private data class Face(
    val eyes: Eyes,
    val mouth: Mouth,
    val winkLeft: Boolean = false,
    val tongue: Boolean = false,
    val blush: Boolean = false,    // 害羞腮红
    val tilt: Float = 0f,          // 度（绕身体中心旋转）
    val tear: Boolean = false,
    val bubbles: Boolean = false,  // 思考气泡
    val waves: Boolean = false,    // 说话音波
    val exclaim: Boolean = false,
    val floatHeart: Boolean = false, // 比心浮动爱心
    val angryBrow: Boolean = false,
    val sadBrow: Boolean = false,
)

/**
 * The when is used as an expression, so it must cover every enum value, and each new
 * RobotExpression needs a branch here. Several values share the same Face. Amazed, Surprise, Gasp
 * and Oops, for example, all give Big eyes, an O mouth and an exclamation mark, so they look
 * identical.
 */
private fun faceOf(e: RobotExpression): Face = when (e) {
    RobotExpression.Listen     -> Face(Eyes.Normal, Mouth.Smile, tilt = 5f)
    RobotExpression.Idle       -> Face(Eyes.Normal, Mouth.Smile)
    RobotExpression.Talk       -> Face(Eyes.Normal, Mouth.Talk, waves = true)
    RobotExpression.Waiting    -> Face(Eyes.Normal, Mouth.Flat)
    RobotExpression.Processing -> Face(Eyes.LookUp, Mouth.Flat, bubbles = true)
    RobotExpression.Greeting   -> Face(Eyes.Crescent, Mouth.Smile, blush = true, tilt = -4f)
    RobotExpression.Wink       -> Face(Eyes.Normal, Mouth.Smile, winkLeft = true)
    RobotExpression.Happy      -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Laugh      -> Face(Eyes.Crescent, Mouth.Laugh, blush = true, tilt = -6f)
    RobotExpression.Amazed     -> Face(Eyes.Big, Mouth.O, exclaim = true)
    RobotExpression.Angry      -> Face(Eyes.Normal, Mouth.Frown, angryBrow = true)
    RobotExpression.Sad        -> Face(Eyes.Sad, Mouth.Frown, tear = true, sadBrow = true)
    RobotExpression.Shy        -> Face(Eyes.Crescent, Mouth.Smile, blush = true, tilt = 5f)
    RobotExpression.Sorry      -> Face(Eyes.Sad, Mouth.Frown, sadBrow = true)
    RobotExpression.Playful    -> Face(Eyes.Normal, Mouth.Laugh, winkLeft = true, tongue = true)
    RobotExpression.Love       -> Face(Eyes.Heart, Mouth.Smile, floatHeart = true)
    RobotExpression.Surprise   -> Face(Eyes.Big, Mouth.O, exclaim = true)
    RobotExpression.Sleepy     -> Face(Eyes.Closed, Mouth.Flat)
    RobotExpression.Confused   -> Face(Eyes.Spiral, Mouth.Wavy, tilt = 8f)
    RobotExpression.Speechless -> Face(Eyes.Spiral, Mouth.Wavy, tilt = 8f)
    RobotExpression.Think      -> Face(Eyes.LookUp, Mouth.Flat, bubbles = true)
    RobotExpression.Curious    -> Face(Eyes.LookUp, Mouth.O, tilt = 5f)
    RobotExpression.Doubt      -> Face(Eyes.LookUp, Mouth.Flat, bubbles = true)
    RobotExpression.Sideeye    -> Face(Eyes.Half, Mouth.Smirk)
    RobotExpression.Smug       -> Face(Eyes.Half, Mouth.Smirk)
    RobotExpression.Cry        -> Face(Eyes.Sad, Mouth.Frown, tear = true, sadBrow = true)
    RobotExpression.Determined -> Face(Eyes.Normal, Mouth.Smile, angryBrow = true)
    RobotExpression.Cheer      -> Face(Eyes.Crescent, Mouth.Laugh, blush = true, tilt = -6f)
    RobotExpression.Encourage -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Celebrate -> Face(Eyes.Crescent, Mouth.Laugh, blush = true, tilt = -6f)
    RobotExpression.Focused -> Face(Eyes.LookUp, Mouth.Flat)
    RobotExpression.Frustrated -> Face(Eyes.Normal, Mouth.Frown, angryBrow = true)
    RobotExpression.Mischievous -> Face(Eyes.Normal, Mouth.Laugh, winkLeft = true, tongue = true)
    RobotExpression.Excited -> Face(Eyes.Crescent, Mouth.Laugh, blush = true, tilt = -6f)
    RobotExpression.Gasp -> Face(Eyes.Big, Mouth.O, exclaim = true)
    RobotExpression.Disappointed -> Face(Eyes.Sad, Mouth.Frown, sadBrow = true)
    RobotExpression.Hopeful -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Relieved -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Nervous -> Face(Eyes.Sad, Mouth.Frown, sadBrow = true)
    RobotExpression.Worried -> Face(Eyes.Sad, Mouth.Frown, sadBrow = true)
    RobotExpression.Proud -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Scared -> Face(Eyes.Big, Mouth.O, sadBrow = true)
    RobotExpression.Idea -> Face(Eyes.Big, Mouth.Smile, exclaim = true)
    RobotExpression.Cool -> Face(Eyes.Half, Mouth.Smirk)
    RobotExpression.Bored -> Face(Eyes.Half, Mouth.Flat)
    RobotExpression.Success -> Face(Eyes.Crescent, Mouth.Smile)
    RobotExpression.Tired -> Face(Eyes.Closed, Mouth.Flat)
    RobotExpression.Oops -> Face(Eyes.Big, Mouth.O, exclaim = true)
    RobotExpression.Blank -> Face(Eyes.Normal, Mouth.Flat)
}

// ====================== 机器人图标 ======================

/** 会说话的机器人图标（Canvas 绘制，带待机/说话动画与多种表情）。 */
@Composable
fun TalkingRobotIcon(
    modifier: Modifier = Modifier,
    /** 驱动说话/待机动画：true=说话嘴巴开合；false=待机轻眨眼 */
    isSpeaking: Boolean = false,
    /** 当前表情（isSpeaking 时自动切到“说话”表情） */
    expression: RobotExpression = RobotExpression.Idle,
    /** 是否允许在休息时自动轮播待机表情（传入 Idle 时生效） */
    autoCycle: Boolean = true,
    iconSize: Dp = 112.dp,
) {
    // Holds the expression chosen by the idle cycle; it is remembered across recompositions and
    // reset to Idle whenever cycling does not apply.
    var cycleExpr by remember { mutableStateOf(RobotExpression.Idle) }

    // Any change to these three keys cancels the running loop and starts a new one. The cycle
    // therefore restarts at Idle, and its first change comes 3200 ms later.
    LaunchedEffect(autoCycle, isSpeaking, expression) {
        // Resetting here means that when the icon later returns to idle cycling, it starts from
        // Idle rather than from the last expression it showed.
        if (!autoCycle || isSpeaking || expression != RobotExpression.Idle) {
            cycleExpr = RobotExpression.Idle
            return@LaunchedEffect
        }

        // There are twelve entries. Index 0 is Idle, which is already the value of cycleExpr, so
        // the loop moves to index 1 before assigning anything.
        val restExpressions = listOf(
            RobotExpression.Idle,
            RobotExpression.Greeting,
            RobotExpression.Happy,
            RobotExpression.Wink,
            RobotExpression.Playful,
            RobotExpression.Think,
            RobotExpression.Laugh,
            RobotExpression.Curious,
            RobotExpression.Love,
            RobotExpression.Surprise,
            RobotExpression.Smug,
            RobotExpression.Listen
        )

        var index = 0
        // The loop stops only when the effect is cancelled, either by a key change or by leaving
        // composition; delay is where that cancellation takes effect.
        while (true) {
            delay(3200)
            // After twelve ticks the index wraps back to 0 (Idle), so one full round lasts 12 ×
            // 3.2 s = 38.4 s.
            index = (index + 1) % restExpressions.size
            cycleExpr = restExpressions[index]
        }
    }

    // Precedence works like this: isSpeaking forces Talk. Otherwise the caller's expression is
    // used if it is not Idle or if cycling is off, so expression = Idle with autoCycle = false
    // shows a plain Idle face. Only in the remaining case is the cycled value shown.
    val renderExpression = when {
        isSpeaking -> RobotExpression.Talk
        expression != RobotExpression.Idle || !autoCycle -> expression
        else -> cycleExpr
    }
    val face = faceOf(renderExpression)

    val transition = rememberInfiniteTransition(label = "zybRobot")
    val talking = renderExpression == RobotExpression.Talk
    // Swings between -1 and 1 and back. Each half-swing lasts 320 ms while talking and 2600 ms
    // otherwise; drawing scales it into a vertical offset.
    val bob by transition.animateFloat(
        -1f, 1f,
        infiniteRepeatable(
            animation = tween(if (talking) 320 else 2600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ), label = "bob"
    )
    // Ramps from 0 to 1 and then jumps back. Because openAmt uses |sin(2π·phase)|, the mouth peaks
    // twice per period, at phase 0.25 and 0.75, which is twice every 110 ms while talking.
    val mouthPhase by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(if (talking) 110 else 700, easing = LinearEasing), RepeatMode.Restart),
        label = "mouth"
    )
    // Read only through the 0.86–0.92 window in eyeScale, so each 2800 ms cycle contains exactly
    // one blink.
    val blink by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(2800, easing = LinearEasing), RepeatMode.Restart), label = "blink"
    )
    // Rises and falls over 1400 ms per direction and drives both the star glow and the sparkle in
    // drawRobot.
    val star by transition.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1400, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "star"
    )

    // The eyes squash to 8% of their height for 6% of the cycle, about 168 ms. Only eye styles
    // drawn through openEye react to this; crescent, heart, spiral, half and closed eyes ignore
    // eyeScale.
    val eyeScale = if (blink in 0.86f..0.92f) 0.08f else 1f
    // Stays between 0.2 and 1.05 while talking. For example, phase 0 gives 0.2 and phase 0.25
    // gives 0.2 + 0.85 = 1.05. Only Mouth.Talk reads it, and that mouth appears only when talking.
    val openAmt = if (talking) (0.2f + 0.85f * abs(sin(mouthPhase * PI * 2).toFloat())) else 0f
    // This flag only brightens the star glow. The exclamation mark itself is drawn from
    // face.exclaim, so talking alone does not show the mark.
    val exclaimShown = talking || face.exclaim

    // The drawing area is 1.15 × iconSize while u is derived from iconSize alone. That gives about
    // 236 design units across, with the center at 0, leaving room for the side balls at ±107 and
    // for the tilt.
    Box(modifier = modifier.size(iconSize * 1.15f), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(iconSize * 1.15f)) {
            // The design space is 205 units wide. For example, 112.dp at a density of 2 gives 224
            // px / 205 ≈ 1.09 px per unit.
            val u = iconSize.toPx() / 205f             // 设计坐标 -> 像素缩放系数
            val cx = size.width / 2f
            val cy = size.height / 2f + 8f * u          // 身体略往下
            // The bob amplitude is 3 units while talking and 2.4 otherwise. The shadow above uses
            // the unbobbed cy, so it stays still while the body moves.
            val bobCy = cy + bob * (if (talking) 3f else 2.4f) * u

            // 底部投影：半透明椭圆
            drawOval(
                color = IndigoDeep.copy(alpha = 0.14f),
                topLeft = Offset(cx - 60f * u, cy + 88f * u),
                size = Size(120f * u, 16f * u)
            )

            // 整机微微旋转（歪头/倾斜，绕身体中心）
            val tilt = face.tilt
            // Only the robot is rotated, and the pivot is the bobbing center, so tilt and bob
            // combine. The shadow was drawn outside this transform and stays level.
            withTransform({ rotate(tilt, Offset(cx, bobCy)) }) {
                drawRobot(cx, bobCy, u, face, eyeScale, openAmt, star, exclaimShown)
            }
        }
    }
}

// ====================== 绘制 ======================

// 坐标约定：以机体中心为原点，+x 向右、+y 向下；最终乘以缩放系数 u 映射到画布像素。
// 用“原点 + 缩放后的点”计算最终像素位置。
private fun pt(cx: Float, cy: Float, u: Float, x: Float, y: Float) = Offset(cx + x * u, cy + y * u)
/**
 * Converts a width and height in design units to pixels in the same way pt converts points.
 */
private fun DrawScope.sz(u: Float, w: Float, h: Float) = Size(w * u, h * u)

/** 路径绘制用的坐标写法（p = moveTo，l = lineTo），免去 pt(cx,cy,u, 的重复 */
private fun Path.p(x: Float, y: Float, u: Float, cx: Float, cy: Float) =
    moveTo(cx + x * u, cy + y * u)

/**
 * Like p, but adds a straight segment to the converted point instead of starting a new subpath.
 */
private fun Path.l(x: Float, y: Float, u: Float, cx: Float, cy: Float) =
    lineTo(cx + x * u, cy + y * u)

/**
 * Takes the control point first and then the end point, both in design units relative to (cx, cy).
 */
private fun Path.q(
    cx1: Float, cy1: Float, xe: Float, ye: Float, u: Float, cx: Float, cy: Float
) = quadraticBezierTo(cx + cx1 * u, cy + cy1 * u, cx + xe * u, cy + ye * u)

/**
 * Cubic version of q: two control points and then the end point, all in design units.
 */
private fun Path.b(
    c1x: Float, c1y: Float, c2x: Float, c2y: Float, ex: Float, ey: Float,
    u: Float, cx: Float, cy: Float
) = cubicTo(
    cx + c1x * u, cy + c1y * u,
    cx + c2x * u, cy + c2y * u,
    cx + ex * u, cy + ey * u
)

/**
 * Runs build on a new Path, whose coordinates are in design units through the helpers, then
 * strokes it with round caps and joins. The width is also in design units and is scaled by u, so
 * line weight grows with the icon.
 */
private fun DrawScope.strokeLine(
    cx: Float, cy: Float, u: Float, color: Color = CyanEye, width: Float = 4.5f,
    build: Path.() -> Unit
) {
    val path = Path().apply(build)
    drawPath(path, color, style = Stroke(width = width * u, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/** 睁开的眼睛：(dx, dy) 为眼睛中心的设计坐标，w/h 为半宽/半高，open 为开合比例 */
private fun DrawScope.openEye(
    cx: Float, cy: Float, u: Float, dx: Float, dy: Float, w: Float, h: Float,
    open: Float, up: Boolean, big: Boolean
) {
    // Only the vertical half-height follows open. For example, h = 15 with open = 0.08 gives 1.2
    // units, a thin slit at full width.
    val hh = h * open
    // The gradient is centered up and to the left of the eye center, so the white core reads as a
    // glint and the edges fade to EyeDeep.
    val brush = Brush.radialGradient(
        listOf(Color.White, CyanEye, EyeDeep),
        center = pt(cx, cy, u, dx - w * 0.3f, dy - w * 0.35f),
        radius = w * 1.6f * u
    )
    drawOval(brush, pt(cx, cy, u, dx - w, dy - hh), sz(u, w * 2f, hh * 2f))

    // eyeScale is either 1 or 0.08, so this threshold skips the pupil and highlights only during a
    // blink.
    if (open < 0.3f) return                    // 基本闭合时不画高光
    if (big) drawCircle(VisorBottom, 5f * u, pt(cx, cy, u, dx, dy))   // 瞪大内瞳

    // The highlight offsets are fixed design units rather than fractions of w, so pupil and glint
    // sizes do not change with eye size.
    if (up) {
        // 向上看：瞳孔与高光偏右上
        drawCircle(VisorBottom.copy(alpha = 0.8f), 4.5f * u, pt(cx, cy, u, dx + 4f, dy - 5f))
        drawCircle(Color.White, 3f * u, pt(cx, cy, u, dx + 6f, dy - 8f))
    } else {
        drawCircle(Color.White, 4f * u, pt(cx, cy, u, dx - 4f, dy - 5f))                  // 主高光
        drawCircle(Color.White.copy(alpha = 0.55f), 1.8f * u, pt(cx, cy, u, dx + 5f, dy + 5f)) // 副高光
    }
}

/**
 * Draws an upward arch from dx − 13 to dx + 13. The quadratic apex at t = 0.5 lies at y = 0.25·9 +
 * 0.5·(−7) + 0.25·9 = 1. This eye takes no open value, so it never blinks.
 */
private fun DrawScope.crescentEye(cx: Float, cy: Float, u: Float, dx: Float) {
    strokeLine(cx, cy, u, width = 5f) {
        p(dx - 13f, 9f, u, cx, cy)
        q(dx, -7f, dx + 13f, 9f, u, cx, cy)
    }
}

/**
 * Paints in a fixed order where later shapes cover earlier ones: antenna and star, side balls,
 * head, bow tie, visor, brows, eyes, mouth, then overlays. The head, at x ±80, therefore hides the
 * inner part of each side ball, which reaches in to ±65. The features sit on top of the dark
 * visor.
 */
private fun DrawScope.drawRobot(
    cx: Float, cy: Float, u: Float, f: Face,
    eyeScale: Float, openAmt: Float, star: Float, showExclaim: Boolean
) {
    // ---------- 天线 + 星星（最上方） ----------
    val antBrush = Brush.horizontalGradient(
        listOf(Color(0xFFF2F4FA), Color(0xFFAEB8D6)),
        pt(cx, cy, u, -5f, 0f).x, pt(cx, cy, u, 5f, 0f).x
    )
    // The antenna spans y −94 to −68. The head drawn later starts at y −75, which hides its bottom
    // 7 units.
    drawRoundRect(antBrush, pt(cx, cy, u, -5f, -94f), sz(u, 10f, 26f), CornerRadius(5f * u))

    // 星星背后的光晕
    val sc = pt(cx, cy, u, 0f, -106f)
    // The glow alpha ranges from 0.18 to 0.40 normally and from 0.38 to 0.60 when the exclamation
    // flag is set.
    val glow = (if (showExclaim) 0.38f else 0.18f) + 0.22f * star
    drawCircle(
        brush = Brush.radialGradient(listOf(Amber.copy(alpha = glow), Color.Transparent), center = sc, radius = 30f * u),
        radius = 30f * u, center = sc
    )
    // 五角星（描边 + 径向渐变填充）
    val sp = Path()
    // Builds ten vertices that alternate between an outer radius of 16 and an inner radius of 7.2,
    // spaced 36° apart. They start at −90°, which points straight up in y-down coordinates; sIdx =
    // 0 gives (sc.x, sc.y − 16u). The result is a five-pointed star.
    for (sIdx in 0 until 10) {
        val r = if (sIdx % 2 == 0) 16f * u else 7.2f * u
        val a = sIdx * Math.PI / 5 - Math.PI / 2
        val px = sc.x + (r * cos(a)).toFloat()
        val py = sc.y + (r * sin(a)).toFloat()
        if (sIdx == 0) sp.moveTo(px, py) else sp.lineTo(px, py)
    }
    sp.close()
    // The stroke is drawn before the fill, so the fill covers its inner half and leaves a rim
    // about 2 units wide around the star.
    drawPath(sp, Amber, style = Stroke(width = 4f * u, join = StrokeJoin.Round))
    drawPath(
        sp,
        Brush.radialGradient(listOf(AmberLight, Amber, AmberDeep), center = Offset(sc.x - 5f * u, sc.y - 6f * u), radius = 22f * u)
    )
    // 星星高光
    drawOval(Color.White.copy(alpha = 0.8f), pt(cx, cy, u, -8f, -112f), sz(u, 8f, 5f))

    // The sparkle appears only in the top 30% of star. a ramps from 0 to 1 across that range; star
    // = 0.85 gives a = 0.5, meaning arms 2.5 units long at half alpha.
    if (star > 0.7f) {
        val a = (star - 0.7f) / 0.3f
        val sparkleCenter = pt(cx, cy, u, 15f, -120f)
        drawLine(
            Color.White.copy(alpha = a),
            Offset(sparkleCenter.x - 5f * u * a, sparkleCenter.y),
            Offset(sparkleCenter.x + 5f * u * a, sparkleCenter.y),
            2f * u,
            StrokeCap.Round
        )
        drawLine(
            Color.White.copy(alpha = a),
            Offset(sparkleCenter.x, sparkleCenter.y - 5f * u * a),
            Offset(sparkleCenter.x, sparkleCenter.y + 5f * u * a),
            2f * u,
            StrokeCap.Round
        )
    }

    // ---------- 左右两侧的蓝色球 ----------
    for (side in listOf(-1f, 1f)) {
        // The balls sit at x = ±86. The highlight uses bx − 4 for both sides, so the light falls
        // from the upper left on each ball.
        val bx = side * 86f
        val bc = pt(cx, cy, u, bx, 6f)
        drawCircle(
            brush = Brush.radialGradient(
                listOf(IndigoLight, Indigo, IndigoDeep),
                center = Offset(bc.x - 7f * u, bc.y - 7f * u),
                radius = 30f * u
            ),
            radius = 21f * u, center = bc
        )
        drawCircle(Color.White.copy(alpha = 0.35f), 7f * u, pt(cx, cy, u, bx - 4f, 1f))
    }

    // ---------- 头部：白色径向渐变椭圆，高光在左上 ----------
    val hdrCenter = pt(cx, cy, u, -29f, -55f)
    // The ellipse spans x −80..80 and y −75..75. Its gradient is centered up-left with a radius of
    // 175, larger than the head, so most of the surface stays near white.
    drawOval(
        brush = Brush.radialGradient(
            listOf(Color.White, HeadMid, HeadEdge),
            center = hdrCenter,
            radius = 175f * u
        ),
        topLeft = pt(cx, cy, u, -80f, -75f),
        size = sz(u, 160f, 150f)
    )
    // 左上反光，倾斜椭圆高光
    withTransform({ rotate(-20f, pt(cx, cy, u, -30f, -46f)) }) {
        // The rotation of −20° turns this highlight counterclockwise around (−30, −46).
        drawOval(Color.White.copy(alpha = 0.85f), pt(cx, cy, u, -56f, -56f), sz(u, 52f, 20f))
    }

    // ---------- 领结：蓝色圆角矩形 + 黄色圆扣 ----------
    drawRoundRect(
        Brush.linearGradient(listOf(Indigo, IndigoDeep), start = pt(cx, cy, u, -14f, 58f), end = pt(cx, cy, u, 14f, 72f)),
        topLeft = pt(cx, cy, u, -14f, 58f), size = sz(u, 28f, 14f), CornerRadius(4f * u)
    )
    // The button sits at the tie's center, since 58 + 14/2 = 65.
    drawCircle(Amber, 4f * u, pt(cx, cy, u, 0f, 65f))

    // ---------- 面罩：深色渐变圆角矩形 ----------
    val visor = Brush.verticalGradient(
        colors = listOf(VisorTop, VisorBottom),
        startY = pt(cx, cy, u, 0f, -24f).y,
        endY = pt(cx, cy, u, 0f, 44f).y
    )
    // The visor covers x −56..56 and y −24..44. Its corner radius of 34 equals half its height, so
    // both ends are fully rounded.
    drawRoundRect(visor, pt(cx, cy, u, -56f, -24f), sz(u, 112f, 68f), CornerRadius(34f * u))
    // 面罩高光
    drawRoundRect(
        Color.White.copy(alpha = 0.09f),
        topLeft = pt(cx, cy, u, -44f, -18f), size = sz(u, 88f, 9f), CornerRadius(4.5f * u)
    )

    // ---------- 眉毛 ----------
    if (f.angryBrow) {
        // Angry brows drop toward the middle: the inner end is at y 0 and the outer end at −8. Sad
        // brows reverse that slope. When both flags are set, only the angry pair is drawn.
        strokeLine(cx, cy, u) { p(-40f, -8f, u, cx, cy); l(-15f, 0f, u, cx, cy) }
        strokeLine(cx, cy, u) { p(40f, -8f, u, cx, cy); l(15f, 0f, u, cx, cy) }
    } else if (f.sadBrow) {
        strokeLine(cx, cy, u) { p(-40f, 0f, u, cx, cy); l(-15f, -8f, u, cx, cy) }
        strokeLine(cx, cy, u) { p(40f, 0f, u, cx, cy); l(15f, -8f, u, cx, cy) }
    }

    // ---------- 眼睛（eyeScale 控制眨眼闭合） ----------
    val eyeBrush = { ex: Float, ey: Float, w: Float ->
        Brush.radialGradient(
            listOf(Color.White, CyanEye, EyeDeep),
            center = pt(cx, cy, u, ex - w * 0.3f, ey - w * 0.35f),
            radius = w * 1.6f * u
        )
    }
    // Eyes are centered at dx = ∓26, and side −1 is the left eye.
    for (side in listOf(-1f, 1f)) {
        val dx = side * 26f
        // A wink replaces only the left eye; the right eye is still drawn according to f.eyes.
        if (side < 0 && f.winkLeft) {
            // 左眼 wink：半月眼
            crescentEye(cx, cy, u, dx)
            continue
        }
        when (f.eyes) {
            Eyes.Normal -> openEye(cx, cy, u, dx, 6f, 13f, 15f, eyeScale, up = false, big = false)
            Eyes.LookUp -> openEye(cx, cy, u, dx, 6f, 13f, 15f, eyeScale, up = true, big = false)
            Eyes.Big -> openEye(cx, cy, u, dx, 5f, 15f, 18f, eyeScale, up = false, big = true)
            Eyes.Sad -> openEye(cx, cy, u, dx, 9f, 12f, 11f, eyeScale, up = false, big = false)
            Eyes.Crescent ->  crescentEye(cx, cy, u, dx)
            Eyes.Half -> {
                // 下半部眼睛 + 上眼皮横线 = 半睁
                withTransform({
                    // Clips to x dx ± 14 and y 6..22. This keeps only the lower part of the
                    // 26-unit circle, which spans y −7..19, below the eye center. The lid line at
                    // y 5 then closes off the top.
                    clipRect(
                        pt(cx, cy, u, dx - 14f, 6f).x, pt(cx, cy, u, 0f, 6f).y,
                        pt(cx, cy, u, dx + 14f, 0f).x, pt(cx, cy, u, 0f, 22f).y
                    )
                }) {
                    drawOval(eyeBrush(dx, 6f, 13f), pt(cx, cy, u, dx - 13f, -7f), sz(u, 26f, 26f))
                }
                strokeLine(cx, cy, u, width = 3f) { p(dx - 14f, 5f, u, cx, cy); l(dx + 14f, 5f, u, cx, cy) }
            }
            Eyes.Heart -> {
                // Two cubic lobes run from the bottom point (dx, 18) up to the notch at (dx, −1)
                // and back down to the start.
                val heart = Path().apply {
                    p(dx, 18f, u, cx, cy)
                    b(dx - 16f, 7f, dx - 11f, -8f, dx, -1f, u, cx, cy)
                    b(dx + 11f, -8f, dx + 16f, 7f, dx, 18f, u, cx, cy)
                    close()
                }
                drawPath(heart, HeartRed)
            }
            // Two concentric rings with radii 12 and 5 produce the dizzy look.
            Eyes.Spiral -> {
                drawCircle(CyanEye, 12f * u, pt(cx, cy, u, dx, 6f), style = Stroke(width = 3.5f * u))
                drawCircle(CyanEye, 5f * u, pt(cx, cy, u, dx, 6f), style = Stroke(width = 3.5f * u))
            }
            // The control point lies below both ends, so the arc curves downward, the opposite of
            // crescentEye.
            Eyes.Closed -> strokeLine(cx, cy, u) {
                p(dx - 12f, 6f, u, cx, cy); q(dx + 0f, 13f, dx + 12f, 6f, u, cx, cy)
            }
        }
    }

    // ---------- 嘴巴 ----------
    val mouthBrush = Brush.verticalGradient(
        listOf(CyanLight, Indigo),
        startY = pt(cx, cy, u, 0f, 18f).y, endY = pt(cx, cy, u, 0f, 42f).y
    )
    // Mouth.Smile, Wavy, Smirk, Frown and Flat are stroked lines in the default cyan. Mouth.O,
    // Laugh and Talk are filled with mouthBrush. All mouths sit roughly between y 21 and 42.
    when (f.mouth) {
        Mouth.Smile -> strokeLine(cx, cy, u) { p(-14f, 26f, u, cx, cy); q(0f, 37f, 14f, 26f, u, cx, cy) }
        Mouth.Wavy  -> strokeLine(cx, cy, u) {
            p(-14f, 30f, u, cx, cy); q(-7f, 23f, 0f, 30f, u, cx, cy); q(7f, 37f, 14f, 30f, u, cx, cy)
        }
        // The right end is raised to y 21 while the left end sits at 28, which makes the smirk
        // lopsided.
        Mouth.Smirk -> strokeLine(cx, cy, u) { p(-10f, 28f, u, cx, cy); q(6f, 34f, 18f, 21f, u, cx, cy) }
        Mouth.Frown -> strokeLine(cx, cy, u) { p(-12f, 33f, u, cx, cy); q(0f, 24f, 12f, 33f, u, cx, cy) }
        Mouth.Flat  -> strokeLine(cx, cy, u) { p(-9f, 30f, u, cx, cy); l(10f, 28f, u, cx, cy) }
        // Draws a 12×16 oval whose center is at (0, 31).
        Mouth.O -> drawOval(mouthBrush, pt(cx, cy, u, -6f, 23f), sz(u, 12f, 16f))
        // Draws a filled D shape: a curve whose lowest point is at y = 0.25·21 + 0.5·48 + 0.25·21
        // = 34.5, closed by a straight top edge along y 21.
        Mouth.Laugh -> {
            val m = Path().apply {
                p(-20f, 21f, u, cx, cy)
                q(0f, 48f, 20f, 21f, u, cx, cy)
                close()
            }
            drawPath(m, mouthBrush)
        }
        Mouth.Talk -> {
            // The mouth oval is centered at (0, 29). For example, openAmt 0.2 gives a half-width
            // of 10.2 and a half-height of 4.6, while openAmt 1.05 gives 15.3 and 11.4.
            val rx = 9f + 6f * openAmt; val ry = 3f + 8f * openAmt
            drawOval(mouthBrush, pt(cx, cy, u, -rx, 29f - ry), sz(u, rx * 2, ry * 2))
        }
    }

    // 吐舌
    if (f.tongue) drawOval(HeartRed, pt(cx, cy, u, -1f, 30f), sz(u, 14f, 11f))
    // 腮红
    if (f.blush) {
        // Both cheeks sit at x ±44 and y 24, outside the eyes and level with the mouth.
        drawCircle(Blush.copy(alpha = 0.6f), 7f * u, pt(cx, cy, u, -44f, 24f))
        drawCircle(Blush.copy(alpha = 0.6f), 7f * u, pt(cx, cy, u, 44f, 24f))
    }
    // 眼泪
    if (f.tear) {
        // Draws a drop under the left eye, running from its tip at (−33, 20) down to a round
        // bottom near y 35 and back up the other side.
        val tp = Path().apply {
            p(-33f, 20f, u, cx, cy); q(-39f, 32f, -33f, 35f, u, cx, cy)
            q(-27f, 32f, -33f, 20f, u, cx, cy); close()
        }
        drawPath(tp, CyanLight)
    }

    // ---------- 思考气泡 ----------
    if (f.bubbles) {
        // The three dots grow and climb toward the upper right, away from the head.
        drawCircle(BubbleGray, 4f * u, pt(cx, cy, u, 68f, -56f))
        drawCircle(BubbleGray, 6f * u, pt(cx, cy, u, 80f, -70f))
        drawCircle(BubbleGray, 9f * u, pt(cx, cy, u, 94f, -88f))
    }
    // 音波
    if (f.waves) {
        // Two arcs bulge to the right of the head; the outer one is wider and drawn at 60% alpha.
        strokeLine(cx, cy, u, width = 4.5f) { p(100f, -8f, u, cx, cy); q(108f, 6f, 100f, 20f, u, cx, cy) }
        strokeLine(cx, cy, u, color = CyanEye.copy(alpha = 0.6f), width = 4.5f) {
            p(110f, -18f, u, cx, cy); q(122f, 6f, 110f, 30f, u, cx, cy)
        }
    }
    // 感叹号
    if (f.exclaim) {
        // The bar covers y −100..−70 and the dot is centered at y −59, leaving a gap between them;
        // both are centered on x 95.
        drawRoundRect(Amber, pt(cx, cy, u, 90f, -100f), sz(u, 10f, 30f), CornerRadius(5f * u))
        drawCircle(Amber, 5.5f * u, pt(cx, cy, u, 95f, -59f))
    }
    // 浮动爱心
    if (f.floatHeart) {
        // Uses the same two-lobe heart construction as the heart eye, but smaller, floating at the
        // upper right between y −82 and −64.
        val hp = Path().apply {
            p(94f, -64f, u, cx, cy)
            b(84f, -72f, 87f, -82f, 94f, -78f, u, cx, cy)
            b(101f, -82f, 104f, -72f, 94f, -64f, u, cx, cy)
            close()
        }
        drawPath(hp, HeartRed)
    }
}

// ====================== 颜色 ======================
private val Indigo = Color(0xFF3854B8)        // 侧球/领带主色
private val IndigoDeep = Color(0xFF1A2B6B)    // 深靛蓝：底部投影 / 侧球渐变底 / 领带渐变
private val IndigoLight = Color(0xFF9CAEF7)   // 浅靛蓝：侧球渐变高光
private val Amber = Color(0xFFF5B838)         // 星星 / 领结圆扣 / 感叹号
private val AmberDeep = Color(0xFFC47512)     // 星星渐变暗部
private val AmberLight = Color(0xFFFFF4CC)    // 星星高光
private val CyanEye = Color(0xFF59E0EB)       // 眼睛 / 线条默认色
private val CyanLight = Color(0xFF7CEBF2)     // 嘴渐变 / 眼泪
private val EyeDeep = Color(0xFF2A86D0)       // 眼睛渐变深色
private val VisorTop = Color(0xFF22305E)      // 面罩渐变上端
private val VisorBottom = Color(0xFF0A1030)   // 面罩渐变下端 / 瞳孔
private val HeadMid = Color(0xFFF5F2EC)       // 头部渐变中间色
private val HeadEdge = Color(0xFFE4E9F4)      // 头部渐变边缘色
private val Blush = Color(0xFFFF8FA3)         // 腮红
private val HeartRed = Color(0xFFFF5C7A)      // 爱心 / 舌头
private val BubbleGray = Color(0xFFC9D2EA)    // 气泡
