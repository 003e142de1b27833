/*
 * Parses one report-stage JSON object into a ReportStep, lowercasing its status and deriving the
 * duration in whole seconds from millisecond start and finish timestamps.
 */
package com.dalrovel.student.data

import org.json.JSONObject

data class ReportStep(
    val key: String,
    val title: String,
    val status: String,
    val detail: String,
    /** 该阶段耗时（由接口返回的 startedAt/finishedAt 时间戳差得出），未知时 null。 */
    val seconds: Int?
) {
    companion object {
        fun parse(d: JSONObject): ReportStep {
            // 接口已返回每阶段起止时间（毫秒时间戳）。已完成的阶段可得真实耗时。
            val s = d.optLong("startedAt")
            val e = d.optLong("finishedAt")
            // For example, startedAt 1000 and finishedAt 4500 give 3 seconds; a missing or zero
            // timestamp gives null, and a finish before the start is clamped to 0.
            val sec =
                if (s > 0L && e > 0L) {
                    ((e - s) / 1000).toInt().coerceAtLeast(0)
                } else {
                    null
                }
            return ReportStep(
                d.str("key"),
                d.str("title"),
                d.str("status").lowercase(),
                d.str("detail"),
                sec
            )
        }
    }
}
