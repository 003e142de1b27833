package com.dalrovel.student.ui.interest

import org.json.JSONArray
import org.json.JSONObject

object InterestEngine {

    // 按主导兴趣维度生成兴趣班推荐，小学与小升初阶段每周时长较少
    private fun trainingFor(code: String, stage: String): JSONArray {
        val arr = JSONArray()
        // Any other stage, including an unrecognised one, gets 2-4 hours.
        val hours = if (stage == "primary" || stage == "xiaoshengchu") "1-2小时" else "2-4小时"
        val typeName = dimNames[code] ?: code
        // Gives at most four entries, and fewer if hobbiesFor returns fewer.
        hobbiesFor(code).take(4).forEach { hobby ->
            arr.put(JSONObject()
                .put("name", "${hobby}兴趣班")
                .put("hobby", hobby)
                .put("stage", stage)
                .put("typeCode", code)
                .put("typeName", typeName)
                .put("weeklyHours", hours)
                .put("reason", "匹配主导兴趣「$typeName」")
                .put("principle", "兴趣优先、负担可控、持续观察 8-12 周再加码"))
        }
        return arr
    }

    // 将维度代码或霍兰德字母映射为单个霍兰德字母，无法识别时返回 null
    fun toHollandLetter(code: String): String? = when (code) {
        "R", "I", "A", "S", "E", "C" -> code
        "create" -> "A"
        "stem" -> "I"
        "explore" -> "R"
        "language", "social" -> "S"
        "sport" -> "R"
        else -> null
    }

    /**
     * Unknown codes are dropped and repeated letters keep their first position, so
     * ["stem","sport","explore","create"] gives "IRA". An empty or unmapped list gives "".
     */
    fun hollandFromRanked(rankedCodes: List<String>): String =
        rankedCodes.mapNotNull { toHollandLetter(it) }.distinct().take(3).joinToString("")

    private fun jsonStringList(any: Any?): List<String> {
        val array = any as? JSONArray ?: return emptyList()
        // A non-array input gives an empty list. Blank entries are skipped.
        return (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotBlank) }
    }

    /**
     * Several values go under two keys each, so both keys of a pair always hold the same value.
     */
    private fun stage(code: String, name: String, ages: String, desc: String, icon: String, duration: Int, total: Int) =
        JSONObject()
            .put("code", code)
            .put("stage", code)
            .put("name", name)
            .put("title", name)
            .put("ages", ages)
            .put("description", desc)
            .put("icon", icon)
            .put("durationMinutes", duration)
            .put("totalQuestions", total)

    /**
     * Uses a getter, so every access builds a new array and no two questions share one options
     * instance.
     */
    private val likert get() = JSONArray()
        .put(JSONObject().put("value", "1").put("text", "完全不像我"))
        .put(JSONObject().put("value", "2").put("text", "不太像"))
        .put(JSONObject().put("value", "3").put("text", "一般"))
        .put(JSONObject().put("value", "4").put("text", "比较像"))
        .put(JSONObject().put("value", "5").put("text", "非常像我"))

    private val hollandOpt get() = JSONArray()
        .put(JSONObject().put("value", "A").put("text", "喜欢 / 符合"))
        .put(JSONObject().put("value", "B").put("text", "一般"))
        .put(JSONObject().put("value", "C").put("text", "不喜欢 / 不符合"))

    private fun q(id: Int, type: String, text: String, category: String, holland: Boolean) =
        JSONObject()
            .put("id", id)
            .put("questionId", id)
            .put("dimension", type)
            .put("type", type)
            .put("question", text)
            .put("questionText", text)
            .put("category", category)
            .put("typeName", dimNames[type] ?: type)
            .put("typeIcon", dimIcons[type] ?: "⭐")
            .put("options", if (holland) hollandOpt else likert)

    data class DimDelta(val name: String, val icon: String, val delta: Int, val newer: Int)

    data class HistoryCompare(val newer: JSONObject, val older: JSONObject, val deltas: List<DimDelta>)

    data class HobbyGroup(val group: String, val items: List<String>)

    data class PortraitSummary(val title: String, val subtitle: String)

    data class SubjectPrefill(val track: String?, val electives: List<String>)
}
