package com.dalrovel.student.ui.interest

import android.content.Context
import org.json.JSONObject
import kotlin.math.roundToInt

// This file shows part 4 of 7 of the InterestEngine object. This part holds the
// comparison of the two latest reports, the subject prefill and suggestions, the
// seed and context builders, the share text, and the hobby analysis.
// Members used here but declared in other parts:
//   private val dimNames: Map<String, String>
//   private val dimIcons: Map<String, String>
//   fun normalize(raw: String): String
//   fun loadHobbies(ctx: Context): List<String>
//   fun loadResult(ctx: Context): JSONObject?
//   fun loadHistory(ctx: Context): List<JSONObject>
//   private fun guessHobbyDimension(hobby: String, stage: String): String
//   private fun buildHobbyReport(stage: String, primary: String, secondary: String, typeScores: JSONObject, ranked: List<Map.Entry<String, Int>>, hobbies: List<String>, rawScores: Map<String, Int>): JSONObject
//   private fun jsonStringList(any: Any?): List<String>
//   class DimDelta
//   class HistoryCompare
//   class SubjectPrefill
object InterestEngine {

    // 最近两份对比：本次变高多少、掉了多少，逐维度。
    fun compareLatestTwo(ctx: Context): HistoryCompare? {
        val h = loadHistory(ctx)
        if (h.size < 2) return null
        // h[0] is treated as the newer report and h[1] as the older one. The delta is always
        // latest minus previous.
        val latest = h[0]
        val prev = h[1]
        val cur = scoreMap(latest)
        val old = scoreMap(prev)
        // A dimension present in only one report counts as 0 in the other, so its whole score
        // shows up as the change.
        val keys = (cur.keys + old.keys).toSet()
        val deltas = keys.map { k ->
            val v = cur[k] ?: 0
            val p = old[k] ?: 0
            DimDelta(dimNames[k] ?: k, dimIcons[k] ?: "⭐", v - p, v)
        }.sortedByDescending { kotlin.math.abs(it.delta) }
        return HistoryCompare(latest, prev, deltas.take(6))
    }

    private fun scoreMap(r: JSONObject): Map<String, Int> {
        val s = r.optJSONObject("typeScores") ?: return emptyMap()
        return buildMap {
            val it = s.keys()
            while (it.hasNext()) {
                val k = it.next()
                put(k, s.optInt(k))
            }
        }
    }

    /** 根据报告的选科建议预填首选科目与再选科目。 */
    fun subjectPrefill(
        ctx: Context,
        trackOptions: List<String>,
        electiveOptions: List<String>,
        electiveLimit: Int,
    ): SubjectPrefill {
        val r = loadResult(ctx) ?: return SubjectPrefill(null, emptyList())
        val combo = r.optString("subjectCombo")
        // Splits on "+", "、" and both ASCII and full-width commas, so "物理+化学，生物" gives three
        // subjects.
        val parsed = combo.split("+", "、", ",", "，")
            .map { it.trim() }
            .filter { it.isNotBlank() }
        // Explicit subjectSuggestions take priority. The parsed subjectCombo is used only when
        // that list is empty.
        val suggestions = jsonStringList(r.opt("subjectSuggestions"))
            .ifEmpty { parsed }
        if (suggestions.isEmpty()) return SubjectPrefill(null, emptyList())

        // 首选科目：先匹配物理/历史及其别名，否则按名称模糊匹配。
        val track = when {
            "物理" in suggestions && "物理" in trackOptions -> "物理"
            "物理" in suggestions && "物理类" in trackOptions -> "物理类"
            "物理" in suggestions && "理科" in trackOptions -> "理科"
            "历史" in suggestions && "历史" in trackOptions -> "历史"
            "历史" in suggestions && "历史类" in trackOptions -> "历史类"
            "历史" in suggestions && "文科" in trackOptions -> "文科"
            else -> trackOptions.firstOrNull { t -> suggestions.any { s -> t.contains(s) || s.contains(t.take(2)) } }
        }
        val elective = mutableListOf<String>()
        for (s in suggestions) {
            // Skips the chosen track and every other track option, so a suggested 历史 never becomes
            // an elective when 物理 is the track.
            if (s == track || trackOptions.contains(s)) continue
            if (s in electiveOptions && !elective.contains(s)) elective.add(s)
            // The check runs after adding, so exactly electiveLimit electives are kept. A limit of
            // 0 or less means no cap.
            if (electiveLimit > 0 && elective.size >= electiveLimit) break
        }
        return SubjectPrefill(track, elective)
    }

    /** 主、次兴趣维度合并后的前 4 个推荐科目。 */
    fun subjectSuggestions(primary: String, secondary: String): List<String> {
        val ordered = LinkedHashSet<String>()
        ordered.addAll(orderedSubjects(primary))
        orderedSubjects(secondary).forEach { ordered.add(it) }
        return ordered.take(4)
    }

    fun subjectAdviceText(primary: String, secondary: String): String {
        val subjects = subjectSuggestions(primary, secondary)
        val label = dimNames[primary] ?: primary
        if (subjects.isEmpty()) {
            return "结合兴趣「$label」与本省选科规则，优先选自己学得下去、能考出分的组合。"
        }
        val list = subjects.joinToString("、")
        return "兴趣偏「$label」时，可优先关注：$list。最终以本省选科规则与成绩优势为准，兴趣只作方向参考。"
    }

    /**
     * Unknown codes, including an empty one, fall back to a mixed default list.
     */
    private fun orderedSubjects(code: String): List<String> = when (code) {
        "A" -> listOf("历史", "地理", "政治")
        "I" -> listOf("物理", "化学", "生物")
        "R" -> listOf("物理", "化学", "地理")
        "S" -> listOf("历史", "政治", "生物")
        "E" -> listOf("历史", "政治", "地理")
        "C" -> listOf("政治", "地理", "化学")
        "stem" -> listOf("物理", "化学", "生物")
        "sport" -> listOf("物理", "生物", "地理")
        "language" -> listOf("历史", "政治", "地理")
        "social" -> listOf("历史", "政治", "生物")
        "explore" -> listOf("物理", "化学", "地理")
        "create" -> listOf("历史", "地理", "政治")
        else -> listOf("物理", "历史", "化学")
    }

    /** 根据兴趣爱好标签直接生成报告。 */
    fun analyzeFromHobbies(hobbies: List<String>, stageRaw: String = ""): JSONObject {
        // Throws IllegalArgumentException with this message when no hobby is given.
        require(hobbies.isNotEmpty()) { "请先选择至少 1 个兴趣爱好" }
        val stage = normalize(
            stageRaw.ifBlank { inferStageFromHobbies(hobbies) }
        )
        val scores = mutableMapOf<String, Int>()
        hobbies.forEach { h ->
            val dim = guessHobbyDimension(h, stage)
            // Every hobby adds a flat 12, so a dimension's score is 12 times the number of hobbies
            // mapped to it.
            scores[dim] = (scores[dim] ?: 0) + 12
        }
        if (scores.isEmpty()) scores["social"] = 10
        val ranked = scores.entries.sortedByDescending { it.value }
        val primary = ranked.firstOrNull()?.key ?: "social"
        // With only one dimension, secondary is the same as primary.
        val secondary = ranked.getOrNull(1)?.key ?: primary
        val typeScores = JSONObject()
        // Scores are rescaled so the top dimension is 100. For example, 36 and 24 become 100 and
        // 67, since 24*100/36 = 66.67 is rounded.
        val maxScore = ranked.firstOrNull()?.value?.coerceAtLeast(1) ?: 1
        for ((k, v) in scores) {
            typeScores.put(k, minOf(100, (v * 100f / maxScore).roundToInt()))
        }
        return buildHobbyReport(stage, primary, secondary, typeScores, ranked, hobbies, scores)
    }

    fun recommendSeeds(ctx: Context): List<String> {
        // The insertion-ordered set puts saved hobbies first and drops duplicates that the report
        // repeats.
        val set = linkedSetOf<String>()
        set.addAll(loadHobbies(ctx))
        loadResult(ctx)?.let { r ->
            jsonStringList(r.opt("suitableMajors")).forEach { set.add(it) }
            jsonStringList(r.opt("topHobbies")).forEach { set.add(it) }
            // The "Holland-" prefix keeps the code apart from a hobby or major with the same text.
            r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { set.add("Holland-$it") }
        }
        return set.toList()
    }

    /** 仅兴趣方向：不含专业推荐。 */
    fun recommendHobbySeeds(ctx: Context): List<String> {
        val set = linkedSetOf<String>()
        set.addAll(loadHobbies(ctx))
        loadResult(ctx)?.let { r ->
            jsonStringList(r.opt("topHobbies")).forEach { set.add(it) }
        }
        return set.toList()
    }

    /** 专业参考（不混入爱好标签）。 */
    fun recommendMajorSeeds(ctx: Context): List<String> =
        loadResult(ctx)?.let { jsonStringList(it.opt("suitableMajors")) } ?: emptyList()

    /** 注入 AI 系统提示，让 AI「知道」这个学生是什么兴趣倾向。 */
    fun aiContextPrefix(ctx: Context): String {
        val r = loadResult(ctx)
        if (r == null) {
            val hobbies = loadHobbies(ctx)
            // Returns an empty string when there is neither a report nor hobbies, so the caller
            // has no prefix to add.
            return if (hobbies.isEmpty()) "" else "【学生兴趣背景】已收集爱好：${hobbies.take(6).joinToString("、")}。请结合此背景回答。"
        }
        val primary = dimNames[r.optString("primaryType")] ?: r.optString("primaryType")
        val code = r.optString("hollandCode")
        val majors = jsonStringList(r.opt("suitableMajors")).take(4).joinToString("、")
        val hobbies = jsonStringList(r.opt("topHobbies")).take(4).joinToString("、")
        val parts = mutableListOf("主导兴趣：$primary")
        if (code.isNotBlank()) parts.add("Holland：$code")
        if (hobbies.isNotBlank()) parts.add("爱好：$hobbies")
        if (majors.isNotBlank()) parts.add("关注专业：$majors")
        return "【学生兴趣背景】${parts.joinToString("；")}。请结合此背景用中文回答，不要复述标签格式。"
    }

    /** 生成可分享的纯文本报告。 */
    fun shareText(r: JSONObject): String {
        val primary = dimNames[r.optString("primaryType")] ?: r.optString("primaryType")
        val title = if (r.optString("reportSource") == "hobbies") "兴趣标签建议报告" else "兴趣测评报告"
        // optInt gives 0 when primaryScore is missing.
        val lines = mutableListOf("$title · 主导：$primary（${r.optInt("primaryScore")}）")
        r.optString("stageName").takeIf { it.isNotBlank() }?.let { lines.add("学段：$it") }
        r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { lines.add("Holland：$it") }
        r.optString("portrait").takeIf { it.isNotBlank() }?.let { lines.add(it) }
        val hobbies = jsonStringList(r.opt("topHobbies")).take(6).joinToString("、")
        if (hobbies.isNotBlank()) lines.add("爱好：$hobbies")
        val majors = jsonStringList(r.opt("suitableMajors")).take(5).joinToString("、")
        if (majors.isNotBlank()) lines.add("专业方向：$majors")
        jsonStringList(r.opt("subjectSuggestions")).joinToString("、").takeIf { it.isNotBlank() }?.let {
            lines.add("选科参考：$it")
        }
        r.optString("growthAdvice").takeIf { it.isNotBlank() }?.let { lines.add("培养：$it") }
        r.optString("parentTips").takeIf { it.isNotBlank() }?.let { lines.add("给家长：$it") }
        val tr = r.optJSONArray("trainingClasses")
        // Entries that are not objects are skipped. A missing name comes back as "" and is
        // filtered out below.
        val trainNames = (0 until (tr?.length() ?: 0)).mapNotNull { i ->
            tr?.optJSONObject(i)?.optString("name")
        }.filter { it.isNotBlank() }
        val trainLine = trainNames.take(3).joinToString("、")
        if (trainLine.isNotBlank()) lines.add("兴趣班参考：$trainLine")
        lines.add("——来自学途通兴趣分析（不承诺录取）")
        return lines.joinToString("\n")
    }

}
