/*
 * Runs the daily check-in page around a few remembered states: today's status JSON, the shown year
 * and month, the set of checked day keys, a busy flag, a result message and a success counter.
 * Today's status loads once on entry. The month's days reload whenever the formatted month or the
 * today object changes, so replacing today after a check-in also refreshes the calendar. Pressing
 * the circle sends the check-in, stores the response as the new today and bumps the counter that
 * replays the confetti drawn over the page.
 */
package com.dalrovel.student.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.stringList
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 每日打卡：今日状态（checkinToday）、本月日历（checkinMonth）、按下打卡（dailyCheckin），
 * 底部可去问 AI 助手。今日已打卡时按钮置灰，以服务端返回的 checkedIn 为准。
 */
@Composable
fun DailyCheckinScreen(api: ApiClient, onBack: () -> Unit, onGoAi: () -> Unit) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val scope = rememberCoroutineScope()
    // Local shorthand that forwards the format arguments to L10n.tz with this screen's context.
    fun tz(s: String, vararg args: Any) = L10n.tz(context, s, *args)
    // Null until loaded, or after a failed load. Every value derived from it then falls back to
    // its default: not checked, streak 0, totals 0.
    var today by remember { mutableStateOf<JSONObject?>(null) }
    // 日历所在月份：year 与 0 起的 month（Calendar 口径）。
    var year by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
    var month by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.MONTH)) }
    var days by remember { mutableStateOf<Set<String>>(emptySet()) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var burst by remember { mutableIntStateOf(0) }
    // Remembered so the random line does not change on each recomposition.
    val greeting = remember { cheerGreeting() }
    // The month is 0-based, so 1 is added, and both parts are zero-padded: month 8 formats with
    // the suffix "-09".
    val ym = "%04d-%02d".format(year, month + 1)

    // A failure leaves today null, so the button stays pressable.
    LaunchedEffect(Unit) { today = runCatching { api.checkinToday() }.getOrNull() }
    // 月份切换或打卡后重新拉本月已打卡日期（"yyyy-MM-dd"）。
    LaunchedEffect(ym, today) {
        // A failed request gives an empty set, so no day is highlighted. The strings are matched
        // against the keys CheckinCalendar builds.
        days = runCatching { api.checkinMonth(ym).stringList("days").toSet() }.getOrDefault(emptySet())
    }

    // True only when the object exists and its checkedIn flag is true. A missing key reads as
    // false through optBoolean.
    val checked = today?.optBoolean("checkedIn") == true
    val streak = today?.optInt("streak") ?: 0
    // The guard and the clickable's enabled flag both block a second request while one is running
    // or once today is checked.
    val checkin = {
        if (!busy && !checked) {
            // Set before launching and cleared after either outcome, which keeps the circle
            // disabled for the whole request.
            busy = true
            scope.launch {
                // Stage and grade are read from the stored profile when the button is pressed, not
                // at composition.
                val profile = StudentStageStore.load(context)
                runCatching { api.dailyCheckin(profile.stage, profile.grade, L10n.localeCode(context)) }
                    .onSuccess { r ->
                        today = r
                        // The points suffix appears only when the response's points are positive.
                        // For example, 5 yields the success text followed by "+5 积分" after
                        // localizing.
                        val gained = r.optInt("points")
                        message = tz("今日打卡成功") + if (gained > 0) "  " + tz("+{0} 积分", gained) else ""
                        // Each success raises the counter, and CheckinConfetti keys its particles
                        // and animation on it.
                        burst++
                    }
                    .onFailure { e -> message = e.message?.takeIf { it.isNotBlank() } ?: tz("打卡失败，请稍后再试") }
                busy = false
            }
        }
    }

    Box(Modifier.fillMaxSize().background(palette.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(title = tz("每日打卡"), onBack = onBack)
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                LuxSurface(modifier = Modifier.fillMaxWidth(), padding = 18.dp) {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(tz("亲手打卡，攒下每一天的坚持"), color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(14.dp))
                        Box(
                            Modifier.size(128.dp).clip(CircleShape)
                                .background(
                                    if (checked) Brush.linearGradient(listOf(ZybColors.green, ZybColors.secondary))
                                    else Brush.linearGradient(listOf(ZybColors.amber, ZybColors.primary)),
                                )
                                .clickable(enabled = !checked && !busy) { checkin() },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                tz(if (checked) "已打卡" else "按下打卡"), color = Color.White,
                                fontSize = 20.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            message ?: tz(if (checked) "今日已打卡" else "今天还没打卡，去亲手点亮一天"),
                            color = palette.textMuted, fontSize = 13.sp, textAlign = TextAlign.Center,
                        )
                        // From 7 days on, the reward text shows. Below that, the remaining count
                        // is 7 − streak, so a streak of 3 shows 4.
                        Text(
                            if (streak >= 7) tz("连续 {0} 天，奖励已到手", streak) else tz("离 7 天奖励还差 {0} 天", 7 - streak),
                            color = ZybColors.amber, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
                // 连续天数 / 累计积分 / 打卡天数
                LuxSurface(modifier = Modifier.fillMaxWidth(), padding = 12.dp) {
                    Row(Modifier.fillMaxWidth()) {
                        // The labels stay as Chinese source strings and go through tz at render.
                        // Missing keys show 0 through optInt.
                        listOf(
                            "连续天数" to streak,
                            "累计积分" to (today?.optInt("totalPoints") ?: 0),
                            "打卡天数" to (today?.optInt("total") ?: 0),
                        ).forEach { (label, value) ->
                            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("$value", color = ZybColors.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                                Text(tz(label), color = palette.textMuted, fontSize = 12.sp)
                            }
                        }
                    }
                }
                LuxSurface(modifier = Modifier.fillMaxWidth(), padding = 12.dp) {
                    // The shift anchors on day 1 of the shown month before adding delta, and
                    // Calendar rolls the year, so month 0 with delta −1 becomes month 11 of the
                    // previous year.
                    CheckinCalendar(year, month, days, onShift = { delta ->
                        val c = Calendar.getInstance().apply { set(year, month, 1); add(Calendar.MONTH, delta) }
                        year = c.get(Calendar.YEAR)
                        month = c.get(Calendar.MONTH)
                    })
                }
                LuxSurface(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(tz("今日寄语"), color = palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(tz(greeting), color = palette.textMuted, fontSize = 13.sp)
                        Text(tz("打卡规则"), color = palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The rule text is static; the points shown after a check-in come from the
                        // response, not from this text.
                        Text(tz("每天 +5，连续 7 天再 +15，连续 30 天再 +50"), color = palette.textMuted, fontSize = 13.sp)
                    }
                }
                Text(
                    tz("问 AI 助手"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(999.dp)).background(ZybColors.accentBrush)
                        .clickable(onClick = onGoAi).padding(vertical = 12.dp),
                )
                Spacer(Modifier.height(24.dp))
            }
        }
        // Nothing is drawn until the first success. Because it comes after the Column inside the
        // Box, it draws on top of the page.
        if (burst > 0) CheckinConfetti(burst)
    }
}

/** 月历：标题「{0} 年 {1} 月」+ 上/下个月，周日起排，已打卡日期高亮。 */
@Composable
private fun CheckinCalendar(year: Int, month: Int, days: Set<String>, onShift: (Int) -> Unit) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    // Only year, month and day are set; the time fields keep their current values, and only date
    // fields are read afterwards.
    val cal = Calendar.getInstance().apply { set(year, month, 1) }
    // Gives the number of blank cells before day 1 in a Sunday-first week. With SUNDAY as 1 and
    // SATURDAY as 7, the result ranges from 0 to 6.
    val lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
    // Days in the shown month, from 28 to 31.
    val count = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    val now = Calendar.getInstance()
    // Uses the same format as the cell keys, so the current date's cell gets a light tint when it
    // is not checked.
    val todayKey = "%04d-%02d-%02d".format(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(L10n.tz(context, "上个月"), color = ZybColors.primary, fontSize = 12.sp, modifier = Modifier.clickable { onShift(-1) }.padding(6.dp))
            Text(
                L10n.tz(context, "{0} 年 {1} 月", year, month + 1), color = palette.textPrimary, fontSize = 15.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f),
            )
            Text(L10n.tz(context, "下个月"), color = ZybColors.primary, fontSize = 12.sp, modifier = Modifier.clickable { onShift(1) }.padding(6.dp))
        }
        Row(Modifier.fillMaxWidth()) {
            // The weekday labels run Sunday first, matching how lead is computed.
            listOf("日", "一", "二", "三", "四", "五", "六").forEach {
                Text(L10n.tz(context, it), color = palette.textMuted, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            }
        }
        (0 until (lead + count + 6) / 7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                (0 until 7).forEach { col ->
                    val day = week * 7 + col - lead + 1
                    // The row count is (lead + count + 6) / 7, which rounds up: lead 5 and count
                    // 31 give 6 rows. The day is week * 7 + col − lead + 1, and cells outside
                    // 1..count stay as empty boxes so the grid keeps its shape.
                    Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                        if (day in 1..count) {
                            val key = "%04d-%02d-%02d".format(year, month + 1, day)
                            val done = key in days
                            // A checked day takes amber even when it is today; the today tint
                            // shows only for an unchecked current date.
                            Box(
                                Modifier.fillMaxSize().clip(CircleShape)
                                    .background(if (done) ZybColors.amber else if (key == todayKey) ZybColors.primary.copy(alpha = 0.12f) else Color.Transparent),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("$day", color = if (done) Color.White else palette.textPrimary, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 打卡成功的彩屑：每次 [burst] 变化从中心向外散开一轮。 */
@Composable
private fun CheckinConfetti(burst: Int) {
    // Remembered across bursts, so a new burst snaps it back to 0 before animating again.
    val progress = remember { Animatable(0f) }
    // Rebuilt for each burst value: 36 particles with angles from 0 to about 2π, speeds from 0.5
    // to 1.5, sizes from 6 to 14 px, and colors cycling through five.
    val particles = remember(burst) {
        val colors = listOf(ZybColors.amber, ZybColors.primary, ZybColors.green, ZybColors.sky, ZybColors.danger)
        List(36) {
            Particle(
                angle = Random.nextFloat() * 6.2832f,
                speed = 0.5f + Random.nextFloat(),
                size = 6f + Random.nextFloat() * 8f,
                color = colors[it % colors.size],
                square = Random.nextBoolean(),
            )
        }
    }
    // A burst change during an animation cancels this effect and starts a fresh run from 0 over
    // 1400 ms.
    LaunchedEffect(burst) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(1400))
    }
    // Once the animation reaches 1, nothing is drawn, so the confetti disappears while the
    // composable stays in place.
    if (progress.value >= 1f) return
    Canvas(Modifier.fillMaxSize()) {
        // Particles start at the horizontal center, 30% of the height down from the top.
        val origin = Offset(size.width / 2f, size.height * 0.3f)
        val t = progress.value
        // Distance is speed × t × minDimension × 0.6 plus a t² × 300 px drop. With speed 1, t 0.5
        // and a 1000 px short side, a particle moves 300 px outward and 75 px down.
        particles.forEach { p ->
            val d = p.speed * t * size.minDimension * 0.6f
            // 下落：越往后越往下坠。
            val c = Offset(origin.x + cos(p.angle) * d, origin.y + sin(p.angle) * d + t * t * 300f)
            // Opacity fades linearly from 1 to 0 over the animation.
            val color = p.color.copy(alpha = 1f - t)
            // The square uses c as its top-left corner, while the circle uses c as its center.
            if (p.square) drawRect(color, c, Size(p.size, p.size)) else drawCircle(color, p.size / 2f, c)
        }
    }
}
