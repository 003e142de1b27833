/*
 * Draws a full-screen overlay with a robot button anchored to the bottom-end corner, a short-lived
 * speech bubble and an optional help dropdown. The robot's position is kept as a pixel offset from
 * that corner, where zero is home and negative values move it left or up. The offset is read from
 * SharedPreferences at start and written back through persist after clamps, drags and resets.
 * clampToBounds bounds the offset both when the container or bubble changes and on every drag
 * step. Long press opens the menu, dragging after it moves the robot, and a tap resets, opens the
 * menu or calls onOpen.
 */
package com.dalrovel.student.ui.ai

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全局悬浮 · 会自己跳的机器人。
 */
@Composable
fun FloatingRobotDock(
    visible: Boolean,
    onOpen: () -> Unit,
    bottomInsetDp: Float = 72f,
    refreshTick: Int = 0,
    helpMenu: List<RobotHelpItem> = emptyList(),
) {
    // Returning before any remember call drops all remembered state while hidden, so showing the
    // dock again re-reads the saved offset and replays the bubble.
    if (!visible) return
    val ctx = LocalContext.current
    val prefs = remember { ctx.getSharedPreferences("zyb_floating_robot", Context.MODE_PRIVATE) }
    // Keyed on refreshTick, so callers bump it to reload the locale after the appearance settings
    // change.
    val locale = remember(refreshTick) { AppAppearancePrefs.locale(ctx) }
    val bubbleMessages =
        remember(refreshTick, locale) {
            listOf(
                L10n.t(locale, "home_ask_bubble_1"),
                L10n.t(locale, "home_ask_bubble_2"),
                L10n.t(locale, "home_ask_bubble_3"),
            )
        }
    val haptic = LocalHapticFeedback.current
    var showMenu by remember { mutableStateOf(false) }
    var bubble by remember { mutableStateOf("") }
    var showBubble by remember { mutableStateOf(false) }

    // A missing key yields 0f, which places the robot at its home corner.
    var offsetX by remember { mutableFloatStateOf(prefs.getFloat("offset_x_v2", 0f)) }
    var offsetY by remember { mutableFloatStateOf(prefs.getFloat("offset_y_v2", 0f)) }

    // Runs once each time the dock enters composition. It waits 800ms, shows one random localized
    // message for 2200ms and then hides it, so the bubble is gone about 3s after appearing.
    LaunchedEffect(Unit) {
        delay(800)
        bubble = bubbleMessages.random()
        showBubble = true
        delay(2200)
        showBubble = false
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
        val density = LocalDensity.current
        // Sizes are floored at one pixel before being used as clamp bounds.
        val containerWidth = constraints.maxWidth.toFloat().coerceAtLeast(1f)
        val containerHeight = constraints.maxHeight.toFloat().coerceAtLeast(1f)
        val botSize = with(density) { 96.dp.toPx() }
        // While the bubble shows, 168dp of height is reserved instead of 96dp, so clampToBounds
        // keeps the bubble above the robot on screen.
        val bubbleHeight = with(density) { (if (showBubble) 168f else 96f).dp.toPx() }
        val bottomInsetPx = with(density) { (bottomInsetDp + 8f).dp.toPx() }
        val edgePadExtraPx = with(density) { 10.dp.toPx() }
        val tapSlopPx = with(density) { 8.dp.toPx() }

        // Re-clamps when the container size, inset or bubble visibility changes. It writes back
        // and persists only when the clamped value differs, so an in-bounds position causes no
        // preference write.
        LaunchedEffect(containerWidth, containerHeight, bottomInsetDp, showBubble) {
            val (cx, cy) =
                clampToBounds(
                    maxWidth = containerWidth,
                    iconSize = botSize,
                    edge = edgePadExtraPx,
                    maxHeight = containerHeight,
                    bubbleHeight = bubbleHeight,
                    bottomInset = bottomInsetPx,
                    x = offsetX,
                    y = offsetY,
                )
            if (cx != offsetX || cy != offsetY) {
                offsetX = cx
                offsetY = cy
                persist(prefs, offsetX, offsetY)
            }
        }

        Box(
            modifier =
                Modifier
                    .padding(end = 6.dp, bottom = bottomInsetDp.dp)
                    .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                    .pointerInput(containerWidth, containerHeight, bottomInsetDp, helpMenu.isNotEmpty()) {
                        // Two launched children let the drag and tap detectors watch the same
                        // pointer stream at the same time.
                        coroutineScope {
                            launch {
                                // A drag starts only after a long press, which the tap detector
                                // also reports by opening the menu. When the drag ends or is
                                // cancelled, x is limited to [-width/2, 0] and both offsets are
                                // persisted. Saves happen only at the end of a drag, not on each
                                // step.
                                detectDragGesturesAfterLongPress(
                                    onDragStart = { haptic.performHapticFeedback(HapticFeedbackType.LongPress) },
                                    onDragEnd = {
                                        offsetX = offsetX.coerceIn(-containerWidth * 0.5f, 0f)
                                        persist(prefs, offsetX, offsetY)
                                    },
                                    onDragCancel = {
                                        offsetX = offsetX.coerceIn(-containerWidth * 0.5f, 0f)
                                        persist(prefs, offsetX, offsetY)
                                    },
                                ) { change, drag ->
                                    change.consume()
                                    // Moving after the long press is a drag, so the help menu
                                    // opened by the long press is closed again.
                                    showMenu = false
                                    // The delta is added first and the sum is then clamped, so
                                    // pulling past an edge pins the robot there instead of letting
                                    // the offset drift.
                                    offsetX += drag.x
                                    offsetY += drag.y
                                    val (cx, cy) =
                                        clampToBounds(
                                            maxWidth = containerWidth,
                                            iconSize = botSize,
                                            edge = edgePadExtraPx,
                                            maxHeight = containerHeight,
                                            bubbleHeight = bubbleHeight,
                                            bottomInset = bottomInsetPx,
                                            x = offsetX,
                                            y = offsetY,
                                        )
                                    offsetX = cx
                                    offsetY = cy
                                }
                            }
                            launch {
                                detectTapGestures(
                                    onTap = { pos ->
                                        val nearAiLabel = pos.x >= size.width - botSize * 0.4f && pos.y <= botSize * 0.34f
                                        when {
                                            // A robot that sits more than tapSlopPx from home on
                                            // either axis is sent home by a tap instead of
                                            // opening. For example, with an 8dp slop at density 2
                                            // (16px), an offsetX of -200 resets to (0, 0) and is
                                            // saved.
                                            offsetX.absoluteValue > tapSlopPx || offsetY.absoluteValue > tapSlopPx -> {
                                                offsetX = 0f
                                                offsetY = 0f
                                                persist(prefs, offsetX, offsetY)
                                            }
                                            // This is the top-end 40% × 34% of the 96dp hit box,
                                            // where the "AI" label is drawn. It opens the help
                                            // menu when there is one, and otherwise behaves like a
                                            // normal tap.
                                            nearAiLabel ->
                                                if (helpMenu.isNotEmpty()) {
                                                    showMenu = true
                                                } else {
                                                    onOpen()
                                                }
                                            else -> onOpen()
                                        }
                                    },
                                    onLongPress = {
                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        showMenu = true
                                    },
                                )
                            }
                        }
                    },
            contentAlignment = Alignment.TopStart,
        ) {
            // The bubble is stacked above the robot and both are aligned to the end edge, so the
            // robot stays in the corner the offsets are measured from.
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top,
            ) {
                // A blank message is never shown, even while showBubble is true. On entry the
                // bubble fades in while sliding from half its own height below.
                AnimatedVisibility(
                    visible = showBubble && bubble.isNotBlank(),
                    enter = fadeIn() + slideInVertically { it / 2 },
                    exit = fadeOut(),
                ) {
                    BubbleContent(bubble)
                }
                Box(modifier = Modifier, contentAlignment = Alignment.TopEnd) {
                    // The robot is drawn at 58dp inside the box, while the drag bounds and the
                    // AI-label hit test use the 96dp botSize.
                    val robotSize = 58.dp
                    // The face talks only while the bubble is visible. Its own idle cycling runs
                    // only while the bubble is hidden.
                    TalkingRobotIcon(
                        isSpeaking = showBubble,
                        expression = if (showBubble) RobotExpression.Talk else RobotExpression.Idle,
                        autoCycle = !showBubble,
                        iconSize = robotSize,
                    )
                    // This pill sits in the top-end corner, the same region the nearAiLabel check
                    // in onTap tests for.
                    Text(
                        text = "AI",
                        modifier =
                            Modifier
                                .padding(end = 2.dp, top = 2.dp)
                                .background(Color(0xFF3854B8), RoundedCornerShape(999.dp))
                                .padding(horizontal = 7.dp, vertical = 3.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                    )
                    // The menu is anchored to the robot box, and dismissing it from outside only
                    // clears showMenu.
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        // Passes a callback that closes the menu, so every item closes it before
                        // running.
                        HelpMenuContent(ctx, helpMenu) { showMenu = false }
                    }
                }
            }
        }
    }
}

/** 机器人头顶的提示气泡。 */
@Composable
private fun BubbleContent(text: String) {
    // The bottom padding leaves a 6dp gap between the bubble and the robot below it.
    Text(
        text = text,
        modifier = Modifier
            .padding(bottom = 6.dp)
            .background(Color(0xFF3854B8), RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = Color.White,
        fontSize = 13.sp,
    )
}

/** 帮助菜单：每项按当前界面语言显示，点击后先收起菜单再执行。 */
@Composable
private fun HelpMenuContent(ctx: Context, items: List<RobotHelpItem>, onDismiss: () -> Unit) {
    // Each label is localized at draw time through L10n.tz. A disabled item still shows but cannot
    // be clicked. The dismiss callback runs before the item's action.
    items.forEach { item ->
        DropdownMenuItem(
            text = { Text(L10n.tz(ctx, item.label)) },
            enabled = item.enabled,
            onClick = {
                onDismiss()
                item.onClick()
            },
        )
    }
}

/** 坐标归一夹取：保持卡片完全留在可视区域。 */
private fun clampToBounds(
    maxWidth: Float,
    iconSize: Float,
    edge: Float,
    maxHeight: Float,
    bubbleHeight: Float,
    bottomInset: Float,
    x: Float,
    y: Float,
): Pair<Float, Float> {
    // The x range is [-(width - icon - edge), edge], and the floor at zero keeps the minimum at or
    // below the maximum so coerceIn cannot throw. For example, width 1080px, icon 252px and edge
    // 26.25px give minX -801.75, so x = -900 becomes -801.75.
    val minX = -(maxWidth - iconSize - edge).coerceAtLeast(0f)
    val maxX = edge
    // Vertical room also subtracts the reserved bubble height, the bottom inset and a fixed 12px.
    // With height 2000, bubble 441, inset 210 and edge 26.25, minY is -1310.75.
    val minY = -(maxHeight - bubbleHeight - bottomInset - edge - 12f).coerceAtLeast(0f)
    val maxY = edge
    return x.coerceIn(minX, maxX) to y.coerceIn(minY, maxY)
}

private fun persist(
    prefs: SharedPreferences,
    x: Float,
    y: Float,
) {
    // Clears the keys offset_x and offset_y and writes the offset_x_v2 and offset_y_v2 keys that
    // the dock reads at start. apply() commits the change in memory at once and writes it to disk
    // asynchronously.
    prefs.edit()
        .remove("offset_x")
        .remove("offset_y")
        .putFloat("offset_x_v2", x)
        .putFloat("offset_y_v2", y)
        .apply()
}
