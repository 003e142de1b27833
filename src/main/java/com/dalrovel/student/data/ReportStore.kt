/*
 * Persists the saved report list as one JSON array string in private SharedPreferences, capped at
 * 30 entries. Each change reads the whole list through list, rebuilds it and writes it back
 * through save. upsert moves a report to the front, update edits the status and summary of an
 * existing entry, and merge folds server rows into local entries keyed by taskId.
 */
package com.dalrovel.student.data

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/** 本地已保存的报告列表，上限 30 条。 */
object ReportStore {
    private const val PREFS = "zyb_reports"
    private const val KEY = "saved_reports_v1"
    private const val MAX = 30

    fun list(context: Context): List<SavedReport> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return emptyList()
        // Unparseable stored JSON yields an empty list instead of an error; non-object elements
        // and entries with a blank taskId are dropped.
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { idx ->
                val o = arr.optJSONObject(idx) ?: return@mapNotNull null
                SavedReport(
                    taskId = o.optString("taskId"),
                    title = o.optString("title"),
                    summary = o.optString("summary"),
                    status = o.optString("status"),
                    createdAt = o.optLong("createdAt")
                )
            }.filter { it.taskId.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    fun upsert(context: Context, report: SavedReport) {
        // Removing any entry with the same taskId first keeps ids unique; the report then goes to
        // index 0, and take(MAX) drops the oldest entries beyond 30.
        val next = list(context).filterNot { it.taskId == report.taskId }.toMutableList()
        next.add(0, report)
        save(context, next.take(MAX))
    }

    /** 更新某报告状态；summary 非空时一并更新摘要。 */
    fun update(context: Context, taskId: String, status: String, summary: String? = null) {
        val cur = list(context)
        // Unknown ids are ignored, so update never adds entries.
        val hit = cur.any { it.taskId == taskId }
        if (!hit) {
            return
        }
        val next =
            cur.map { report ->
                if (report.taskId == taskId) {
                    report.copy(summary = summary?.takeIf { it.isNotBlank() } ?: report.summary, status = status)
                } else {
                    report
                }
            }
        save(context, next)
    }

    /** 用服务端最新状态覆盖本地：合并 + 更新 summary/status/title/createTime。 */
    fun merge(
        context: Context,
        rows: List<JSONObject>
    ) {
        if (rows.isEmpty()) {
            return
        }
        val local = list(context).associateBy { it.taskId }.toMutableMap()
        rows.forEach { row ->
            val id = row.str("taskId")
            if (id.isNotBlank()) {
                val ex = local[id]
                // Creation time prefers the server's positive createTime, then the existing local
                // value, then the current time.
                val createdMs = row.optLong("createTime").takeIf { it > 0L } ?: (ex?.createdAt ?: System.currentTimeMillis())
                local[id] =
                    SavedReport(
                        taskId = id,
                        title = row.str("title").ifBlank { ex?.title ?: "志愿推荐报告" },
                        summary = row.str("summary").ifBlank { ex?.summary ?: "" },
                        status = row.str("status").ifBlank { ex?.status ?: "processing" },
                        createdAt = createdMs
                    )
            }
        }
        // Unlike upsert, merge reorders the whole list by createdAt descending before trimming to
        // 30, so front-insertion order is not kept.
        save(context, local.values.sortedByDescending { it.createdAt }.take(MAX))
    }

    private fun save(context: Context, list: List<SavedReport>) {
        val arr = JSONArray()
        list.forEach { r ->
            arr.put(
                JSONObject()
                    .put("taskId", r.taskId)
                    .put("title", r.title)
                    .put("summary", r.summary)
                    .put("status", r.status)
                    .put("createdAt", r.createdAt)
            )
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, arr.toString()).apply()
    }
}
