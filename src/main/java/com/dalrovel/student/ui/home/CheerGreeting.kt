/*
 * Returns one encouragement line in Chinese source form, chosen by the hour of day.
 */
package com.dalrovel.student.ui.home

import java.util.Calendar

/**
 * 按当前时段挑一句鼓励语（中文原文，调用方经 L10n.tz 翻译）：清晨 5–11 点、午后 12–17 点、
 * 傍晚 18–22 点、深夜 23–4 点，各组里随机一句。
 */
fun cheerGreeting(): String {
    // The hour comes from Calendar in the default time zone as 0–23, so each hour falls in exactly
    // one group.
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    val lines = when (hour) {
        in 5..11 -> listOf(
            "新的一天，潜力满格", "早起的你，已经赢一半", "今天也要闪闪发光",
            "醒来就向目标靠近一步", "清晨加油，越努力越幸运",
        )
        in 12..17 -> listOf(
            "午后继续，稳扎稳打", "每一步都算数，加油", "别着急，你正在变强",
            "坚持当下，未来可期", "相信自己，你很棒",
        )
        in 18..22 -> listOf(
            "夜色温柔，你也很努力", "今天辛苦了，明天会更好", "收工前再给自己一点鼓励",
            "梦想在前方，别停下脚步", "休息是为了走得更远",
        )
        else -> listOf(
            "深夜也别忘了照顾自己", "慢一点也没关系，别放弃", "星星都看着你呢，加油",
            "今天的坚持，都算数",
        )
    }
    // Every call picks again, which is why DailyCheckinScreen remembers the result to keep it
    // fixed on screen.
    return lines.random()
}
