/*
 * Builds a notice from one content-list JSON object, or returns null when both id fields or the
 * title are blank; flags fall back to defaults when extra is absent.
 */
package com.dalrovel.student.ui.home

import org.json.JSONObject

/** 由 siteContentList 返回的一条公告（notice 分类）。 */
data class SiteNotice(
    val id: String,        // contentId（空则 contentKey）
    val key: String,       // contentKey
    val title: String,     // 公告标题
    val summary: String,   // 摘要
    val time: String,      // publishTime（空则 updateTime）的前 10 个字符
    val ticker: Boolean,   // extra.ticker ?? true
    val popup: Boolean,    // extra.popup ?? false
    val push: Boolean,     // extra.push ?? false
    val link: String?,     // 仅 https（extra.link）
) {
    companion object {
        fun parse(o: JSONObject): SiteNotice? {
            val id = o.optString("contentId").ifBlank { o.optString("contentKey") }
            val title = o.optString("title")
            if (id.isBlank() || title.isBlank()) return null
            val extra = o.optJSONObject("extra")
            val link = extra?.optString("link")?.trim()?.takeIf { it.startsWith("https://") }
            return SiteNotice(
                id = id,
                key = o.optString("contentKey"),
                title = title,
                summary = o.optString("summary"),
                time = (o.optString("publishTime").ifBlank { o.optString("updateTime") }).take(10),
                ticker = extra?.optBoolean("ticker", true) ?: true,
                popup = extra?.optBoolean("popup", false) ?: false,
                push = extra?.optBoolean("push", false) ?: false,
                link = link,
            )
        }
    }
}
