package com.dalrovel.student.ui.home

import org.json.JSONObject

data class NewsItem(
    val type: String,
    val id: String,
    val title: String,
    val summary: String,
    val time: String, // first 10 characters of publishedAt
    val source: String,
    val category: String = "",
) {
    companion object {
        /** Maps one news JSON object to a list row; returns null when it has no title. */
        fun parse(o: JSONObject): NewsItem? {
            val title = o.optString("title"); val id = o.optString("id")
            // Only a blank title rejects the row; a blank id is accepted.
            if (title.isBlank()) return null
            val type = o.optString("type")
            // A blank category takes the fixed label for its type, and any other type falls to the
            // last label.
            val category = o.optString("category").ifBlank {
                when (type) { "notice" -> "公告"; "policy" -> "政策"; "guide" -> "攻略"; else -> "资讯" }
            }
            // Missing keys read as "", and a publishedAt shorter than 10 characters is kept whole.
            return NewsItem(type, id, title, o.optString("summary"),
                o.optString("publishedAt").take(10), o.optString("source"), category)
        }
    }
}
