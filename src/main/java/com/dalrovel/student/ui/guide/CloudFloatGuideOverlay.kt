/*
 * Shows a step-by-step guide overlay that dims the screen around one highlighted rectangle and
 * floats an explanation card next to it. Components tag themselves with guideAnchor, which writes
 * their root-space bounds into the map from LocalGuideAnchors. CloudFloatGuideOverlay reads that
 * map, and holeRect turns the current step's anchor id, or else its CloudGuideHole preset, into
 * the cut-out. RegisterPageGuide publishes a page's key and steps on CloudGuideBus while it is
 * composed. The overlay keeps the step index itself, and ending the guide marks the key seen
 * through CloudGuideCatalog before it calls onDismiss.
 */
package com.dalrovel.student.ui.guide

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.dalrovel.student.prefs.L10n
import kotlin.math.min
import kotlin.math.roundToInt

/** 引导锚点在根布局中的位置，按锚点 id 记录 */
val LocalGuideAnchors: ProvidableCompositionLocal<SnapshotStateMap<String, Rect>> =
    compositionLocalOf { mutableStateMapOf<String, Rect>() }

/** 给任意自带 Modifier 的组件打上引导占位（高亮对准它） */
fun Modifier.guideAnchor(id: String): Modifier = composed {
    // Anchors and the overlay share positions only when both read the same map, meaning the same
    // provided value of LocalGuideAnchors.
    val anchors = LocalGuideAnchors.current
    // Runs on each global layout pass, so scrolling or resizing overwrites the entry for this id.
    // Nothing here removes an entry, so the last recorded bounds stay in the map after the
    // component leaves composition.
    onGloballyPositioned { c: LayoutCoordinates ->
        val r = c.boundsInRoot()
        // Stores root-space pixels, the same space the overlay's own pixel constraints use in
        // holeRect.
        anchors[id] = Rect(r.left, r.top, r.right, r.bottom)
    }
}

@Composable
fun RegisterPageGuide(key: String, steps: List<CloudGuideStep>, allow: Boolean = true) {
    // The effect restarts whenever key, steps or allow change, and the old onDispose runs before
    // the new registration. With allow false, nothing is published.
    DisposableEffect(key, steps, allow) {
        if (allow) CloudGuideBus.page = GuideRequest(key, steps)
        onDispose {
            // The key check keeps this disposal from clearing a request that another page with a
            // different key has already put on the bus.
            if (CloudGuideBus.page?.key == key) CloudGuideBus.page = null
        }
    }
}

@Composable
fun CloudFloatGuideOverlay(
    guideKey: String,
    steps: List<CloudGuideStep>,
    visible: Boolean,
    onDismiss: () -> Unit,
    anchors: Map<String, Rect> = LocalGuideAnchors.current
) {
    val ctx = LocalContext.current
    // Keyed on visible, so the guide restarts at step 0 each time it is shown again.
    var index by remember(visible) { mutableIntStateOf(0) }
    val density = LocalDensity.current

    // Hidden also for an empty step list. zIndex 999 lifts it above its siblings in the same
    // parent.
    AnimatedVisibility(
        visible = visible && steps.isNotEmpty(),
        modifier = Modifier.fillMaxSize().zIndex(999f),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // An index past the end, for example after the list shrank, falls back to the first step.
        // An empty list renders nothing.
        val step = steps.getOrElse(index) { steps.firstOrNull() ?: return@AnimatedVisibility }
        BoxWithConstraints(Modifier.fillMaxSize()) {
            val wPx = constraints.maxWidth.toFloat()
            val hPx = constraints.maxHeight.toFloat()
            // Null means no highlight: the whole screen is dimmed and any tap ends the guide.
            val hole = holeRect(step, wPx, hPx, density, anchors)

            // Shared by the skip button and taps outside the hole. Resetting index means the next
            // showing starts from the first step.
            fun finish() {
                CloudGuideCatalog.markSeen(ctx, guideKey)
                index = 0
                onDismiss()
            }

            Canvas(Modifier.fillMaxSize()) {
                val dim = Color(0x33081C30)
                if (hole == null) {
                    drawRect(dim)
                } else {
                    // The four dim rectangles tile the area around the hole without overlapping.
                    // The top and bottom bands span the full width, and the side bands span only
                    // the hole's height. For a hole of (100,500)-(900,700) on a 1080x2400 canvas,
                    // the bands are 0..500, 700..2400, x 0..100 and x 900..1080.
                    drawRect(dim, size = Size(size.width, hole.top))
                    drawRect(dim, topLeft = Offset(0f, hole.bottom), size = Size(size.width, size.height - hole.bottom))
                    drawRect(dim, topLeft = Offset(0f, hole.top), size = Size(hole.left, hole.height))
                    drawRect(dim, topLeft = Offset(hole.right, hole.top), size = Size(size.width - hole.right, hole.height))
                    // The outline is drawn over the same padded rectangle. Its corner radius is in
                    // raw pixels, while the stroke width is converted from dp.
                    drawRoundRect(
                        color = Color(0xFF3DD5E8),
                        topLeft = Offset(hole.left, hole.top),
                        size = Size(hole.width, hole.height),
                        cornerRadius = CornerRadius(16f, 16f),
                        style = Stroke(width = 3.dp.toPx())
                    )
                }
            }

            if (hole == null) {
                val inter = remember { MutableInteractionSource() }
                Box(
                    Modifier.fillMaxSize().clickable(
                        interactionSource = inter,
                        indication = null,
                        onClick = { finish() }
                    )
                )
            } else {
                // Builds four tappable strips matching the dim bands. The middle Spacer has no
                // click handler, so a tap inside the highlight does not end the guide.
                val topDp = with(density) { hole.top.toDp() }
                // Clamped at zero because the padded hole can reach past the bottom or right edge.
                // Tab presets end at hPx - pad, but an anchor padded by 8dp can cross the edge.
                val botDp = with(density) { (hPx - hole.bottom).coerceAtLeast(0f).toDp() }
                val leftDp = with(density) { hole.left.toDp() }
                val rightDp = with(density) { (wPx - hole.right).coerceAtLeast(0f).toDp() }
                val holeHdp = with(density) { hole.height.toDp() }
                Column(Modifier.fillMaxSize()) {
                    val i1 = remember { MutableInteractionSource() }
                    Box(
                        Modifier.fillMaxWidth().height(topDp).clickable(interactionSource = i1, indication = null, onClick = { finish() })
                    )
                    Row(Modifier.fillMaxWidth().height(holeHdp)) {
                        val i2 = remember { MutableInteractionSource() }
                        Box(
                            Modifier.width(leftDp).fillMaxHeight().clickable(interactionSource = i2, indication = null, onClick = { finish() })
                        )
                        // Takes whatever width remains between the left and right strips, which
                        // equals the hole width when the hole lies inside the screen.
                        Spacer(Modifier.weight(1f))
                        val i3 = remember { MutableInteractionSource() }
                        Box(
                            Modifier.width(rightDp).fillMaxHeight().clickable(interactionSource = i3, indication = null, onClick = { finish() })
                        )
                    }
                    val i4 = remember { MutableInteractionSource() }
                    Box(
                        Modifier.fillMaxWidth().height(botDp).clickable(interactionSource = i4, indication = null, onClick = { finish() })
                    )
                }
            }

            val cardMaxPx = with(density) { 340.dp.toPx() }
            // The card is at most 340dp wide and keeps a 12dp margin on each side. At density 3 on
            // a 1080px screen, the values are min(1020, 1008) = 1008.
            val cardWidthPx = min(cardMaxPx, wPx - with(density) { 24.dp.toPx() })
            // With a hole, the card's left edge follows the hole's left edge, clamped to 12px from
            // either side. In the example above, hole.left 400 clamps into 12..60 and becomes 60.
            val placeX = if (hole == null) (wPx - cardWidthPx) / 2f else hole.left.coerceIn(12f, wPx - cardWidthPx - 12f)
            // 卡片优先放在高亮区域下方，放不下时移到上方
            val placeY = with(density) {
                // 220dp is the assumed card height, so it reserves room below the hole. At density
                // 3 with hPx 2400: a hole bottom of 1500 gives 1500+36+660=2196 < 2376, so the
                // card sits at 1536. A hole bottom of 1800 fails the test, so the card goes 660px
                // above hole.top, but no higher than y 12.
                when {
                    hole == null -> hPx * 0.28f
                    hole.bottom + 12.dp.toPx() + 220.dp.toPx() < hPx - 24f -> hole.bottom + 12.dp.toPx()
                    else -> (hole.top - 220.dp.toPx()).coerceAtLeast(12f)
                }
            }

            val flowBrush = Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = 0.94f),
                    Color(0xFFD2F5FF).copy(alpha = 0.82f),
                    Color.White.copy(alpha = 0.88f)
                )
            )
            // The empty onClick consumes taps on the card, so they never reach the finish strips
            // drawn beneath it.
            val ci = remember { MutableInteractionSource() }
            Column(
                Modifier
                    .offset { IntOffset(placeX.roundToInt(), placeY.roundToInt()) }
                    .widthIn(max = 340.dp)
                    .width(with(density) { cardWidthPx.toDp() })
                    .clip(RoundedCornerShape(24.dp))
                    .background(flowBrush)
                    .padding(20.dp)
                    .clickable(interactionSource = ci, indication = null, onClick = {})
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // Shows the 1-based position of the current step.
                    Text(
                        "${index + 1}/${steps.size}",
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color.White.copy(alpha = 0.75f))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        color = Color(0xFF0A6E8A),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    TextButton(onClick = { finish() }) {
                        Text(L10n.tz(ctx, "跳过"), color = Color(0x990A506E), fontSize = 13.sp)
                    }
                }

                // The action badge appears only for steps whose action text is non-blank.
                if (step.action.isNotBlank()) {
                    Text(
                        L10n.tz(ctx, step.action),
                        Modifier
                            .padding(top = 4.dp, bottom = 8.dp)
                            .clip(RoundedCornerShape(50))
                            .background(Color(0x333DD5E8))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = Color(0xFF0A6E8A),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(L10n.tz(ctx, step.title), color = Color(0xFF0C3D52), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(L10n.tz(ctx, step.desc), color = Color(0xD10C3D52), fontSize = 14.sp, lineHeight = 22.sp)

                Spacer(Modifier.height(14.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    // One dot per step. The current one is stretched to 22dp.
                    steps.indices.forEach { i ->
                        Box(
                            Modifier
                                .padding(horizontal = 3.dp)
                                .height(8.dp)
                                .width(if (i == index) 22.dp else 8.dp)
                                .clip(RoundedCornerShape(50))
                                .background(if (i == index) Color(0xFF1E9FD4) else Color(0x400096BE))
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // The back button exists only from the second step on.
                    if (index > 0) {
                        OutlinedButton(onClick = { index -= 1 }) { Text(L10n.tz(ctx, "上一步"), color = Color(0xFF0A6E8A)) }
                        Spacer(Modifier.width(8.dp))
                    }
                    Button(
                        onClick = {
                            if (index < steps.size - 1) index += 1 else {
                                CloudGuideCatalog.markSeen(ctx, guideKey)
                                index = 0
                                onDismiss()
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1A9FD4))
                    ) { Text(L10n.tz(ctx, if (index >= steps.size - 1) "开始使用" else "下一步")) }
                }
            }
        }
    }
}

/**
 * An anchor wins when its id is registered and its rect is usable: wider and taller than 4px, and
 * not entirely above or below the screen. The rect is then grown by 8dp on every side. Otherwise
 * the step's fixed preset is used, and None gives no hole.
 */
private fun holeRect(step: CloudGuideStep, wPx: Float, hPx: Float, density: Density, anchors: Map<String, Rect>): Rect? {
    val pad = with(density) { 8.dp.toPx() }
    val id = step.anchorId
    if (id != null) {
        anchors[id]?.let { a ->
            if (a.width > 4f && a.height > 4f && a.bottom > 0f && a.top < hPx) {
                return Rect(a.left - pad, a.top - pad, a.right + pad, a.bottom + pad)
            }
        }
    }
    // Tab presets assume a 56dp bar at the bottom, with the width cut into four equal columns.
    // TabUniversity, TabAi and TabProfile take the 2nd, 3rd and 4th column, each inset by pad. At
    // 1080px wide, third is 270, so TabAi spans x 540+pad to 810-pad.
    val navH = with(density) { 56.dp.toPx() }
    val navTop = hPx - navH
    val third = wPx / 4f
    return when (step.hole) {
        CloudGuideHole.None -> null
        // Fixed box from 16dp left and 112dp top, 92dp tall. Its right edge is (width - 44dp)/2 +
        // 16dp, which is 522px on a 1080px screen at density 3.
        CloudGuideHole.RecommendCard -> Rect(with(density) { 16.dp.toPx() }, with(density) { 112.dp.toPx() }, (wPx - with(density) { 32.dp.toPx() } - with(density) { 12.dp.toPx() }) / 2f + with(density) { 16.dp.toPx() }, with(density) { 92.dp.toPx() } + with(density) { 112.dp.toPx() })
        CloudGuideHole.TabUniversity -> Rect(third + pad, navTop + pad, third * 2 - pad, hPx - pad)
        CloudGuideHole.TabAi -> Rect(third * 2 + pad, navTop + pad, third * 3 - pad, hPx - pad)
        CloudGuideHole.TabProfile -> Rect(third * 3 + pad, navTop + pad, wPx - pad, hPx - pad)
    }
}
