/*
 * Turns a server JSON response into an immutable bundle of school recommendations grouped into
 * safe, match and reach tiers, along with summary text, titled analysis sections, value-add
 * strings, a one-line stats string and section-regeneration quotas. parse first finds the
 * recommendation object, which may be nested twice under "recommendations", once, or be the
 * response itself. It then reads the tiered arrays through choiceList. Only when all three tiers
 * come back empty does it fall back to a flat school list, split into tiers by tag text. The
 * computed properties derive counts and lock state from the stored fields.
 */
package com.dalrovel.student.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * 选校推荐结果（冲稳保结构）。
 * 兼容：① safeChoices / matchChoices / reachChoices 分层结构 + analysis；② 平铺的 recommendedSchools / schools（可无分析正文）。
 */
data class RecommendBundle(
    val summary: String = "",
    val analysisLines: List<Pair<String, String>> = emptyList(),
    val valueAdds: List<String> = emptyList(),
    val safe: List<RecChoice> = emptyList(),
    val match: List<RecChoice> = emptyList(),
    val statsLine: String = "",
    val model: String = "",
    /** 待解锁条数（服务端 lockedCount） */
    val lockedCount: Int = 0,
    /** 各层服务端总数（未下发时沿用数组长度） */
    val safeTotal: Int = 0,
    val matchTotal: Int = 0,
    /** 分析是否锁定 */
    val analysisLocked: Boolean = false,
    val reach: List<RecChoice> = emptyList(),
    val reachTotal: Int = 0,
    /** 分析板块重生成上限；<=0 = 不支持重生成 */
    val regenLimit: Int = 0,
    val regenRemaining: Int = 0,
    /** 各板块最近版本号 */
    val regenVersions: Map<String, Int> = emptyMap(),
    /** 是否可补全 */
    val canBackfill: Boolean = false,
) {
    /**
     * Depends only on regenLimit being positive; regenRemaining is not checked here.
     */
    val canRegenSections: Boolean get() = regenLimit > 0

    val isEmpty: Boolean
        get() = safe.isEmpty() && match.isEmpty() && reach.isEmpty()

    val isServerLocked: Boolean
        get() = lockedCount > 0 || analysisLocked

    /**
     * Each tier counts the larger of its server total and its loaded list size. For example,
     * safeTotal 8 with 3 loaded, matchTotal 0 with 2 loaded, and reach 5 of 5 gives 8 + 2 + 5 =
     * 15.
     */
    val totalCount: Int
        get() = maxOf(safeTotal, safe.size) + maxOf(matchTotal, match.size) + maxOf(reachTotal, reach.size)

    companion object {
        // Each pair maps a display title to its JSON key inside "analysis", and the order of this
        // list sets the order of analysisLines.
        val ANALYSIS_SECTION_KEYS = listOf(
            "成绩定位" to "scoreAnalysis",
            "院校与环境" to "schoolEnvironment",
            "就业前景" to "employmentOutlook",
            "薪资待遇" to "compensationOutlook",
            "行业前景" to "industryOutlook",
            "职业路径" to "careerGuidance",
            "专业就业规划" to "majorCareerPlan",
            "毕业时市场需求" to "marketDemandForecast",
            "就读建议" to "enrollmentAdvice",
            "四年成长" to "fourYearGrowthPlan",
            "毕业求职" to "graduationAdvice",
            "深造建议" to "furtherEducationAdvice",
            "风险评估" to "riskAssessment",
            "填报策略" to "strategyAdvice",
            "90天行动" to "actionChecklist",
            "家长沟通" to "parentGuide",
            "政策参考" to "policyReference",
        )

        /** 分析板块标题 → 重生成 section key */
        fun sectionKeyOf(title: String): String? =
            ANALYSIS_SECTION_KEYS.firstOrNull { it.first == title }?.second

        fun parse(data: JSONObject): RecommendBundle {
            val decRoot = data.optJSONObject("recommendations")
            // The deepest match wins: data.recommendations.recommendations, then
            // data.recommendations, then data itself.
            val rec = decRoot?.optJSONObject("recommendations") ?: decRoot ?: data
            // Ids are the tier letter plus the index within that tier, so they restart at 0 for
            // every tier.
            var safe = choiceList(rec, "safeChoices", "safe")
                .mapIndexed { i, o -> RecChoice.from(o, "保", "s$i") }
            var match = choiceList(rec, "matchChoices")
                .mapIndexed { i, o -> RecChoice.from(o, "稳", "m$i") }
            var reach = choiceList(rec, "reachChoices", "sprint")
                .mapIndexed { i, o -> RecChoice.from(o, "冲", "r$i") }

            // ── 无分层结果时，从平铺 schools 按标签分层 ──
            if (safe.isEmpty() && match.isEmpty() && reach.isEmpty()) {
                // Sources are tried in order until one yields items: data's
                // recommendedSchools/schools, then result's schools/recommendedSchools, then rec's
                // schools.
                val flat = choiceList(data, "recommendedSchools", "schools")
                    .ifEmpty { data.optJSONObject("result")?.let { choiceList(it, "schools", "recommendedSchools") } ?: emptyList() }
                    .ifEmpty { choiceList(rec, "schools") }
                if (flat.isNotEmpty()) {
                    // 冲 or 参考 is tested before 保, so a tag containing both 冲 and 保 goes to reach;
                    // blank or unrecognised tags fall to match.
                    fun tierOf(s: String): String = when {
                        "冲" in s || "参考" in s -> "reach"
                        "保" in s -> "safe"
                        else -> "match" // 稳及未知 → match
                    }
                    val categorized = flat.map {
                        // The label comes from tag, then recommendLevel, then category, and the
                        // raw text is kept as the choice's label.
                        val tag = it.optString("tag").ifBlank { it.optString("recommendLevel") }
                        val cat = tag.ifBlank { it.optString("category") }
                        it to cat
                    }
                    // Each tier is filtered before indexing, so ids stay contiguous within a tier;
                    // a blank label is replaced by the tier's default character.
                    reach = categorized.filter { tierOf(it.second) == "reach" }
                        .mapIndexed { i, (o, c) -> RecChoice.from(o, c.ifBlank { "冲" }, "r$i") }
                    match = categorized.filter { tierOf(it.second) == "match" }
                        .mapIndexed { i, (o, c) -> RecChoice.from(o, c.ifBlank { "稳" }, "m$i") }
                    safe = categorized.filter { tierOf(it.second) == "safe" }
                        .mapIndexed { i, (o, c) -> RecChoice.from(o, c.ifBlank { "保" }, "s$i") }
                }
            }

            // A missing "statistics" object leaves stats null, which drops its parts from the
            // stats line.
            val stats = data.optJSONObject("statistics")
            // 模型标识：优先顶层 modelLabel，其次 statistics 里的。
            var modelLabel = str(data, "modelLabel")
            if (modelLabel.isBlank()) modelLabel = stats?.let { str(it, "modelLabel") } ?: ""
            // Only the parts that are present are joined with " · ". For example, totalCount 30
            // plus model label M gives "共 30 个志愿 · 模型 M"; with no stats and no model label the
            // line is empty.
            val statsLine = listOfNotNull(
                stats?.opt("totalCount")?.let { "共 $it 个志愿" },
                modelLabel.takeIf { it.isNotBlank() }?.let { "模型 $it" },
                stats?.let { str(it, "analysisTime") }?.takeIf { it.isNotBlank() }?.let { "用时 $it" },
            ).joinToString(" · ")

            val summary = str(rec, "summary").ifBlank { str(data, "summary", "message") }

            val analysis = rec.optJSONObject("analysis")
            // Sections whose body is missing or blank are dropped, so a response without
            // "analysis" yields an empty list.
            val analysisLines = ANALYSIS_SECTION_KEYS.mapNotNull { (title, key) ->
                val body = analysis?.let { str(it, key) }.orEmpty()
                if (body.isBlank()) null else title to body
            }

            // A top-level valueAdds array takes precedence over the one in rec, and blank entries
            // are removed.
            val advArr = data.optJSONArray("valueAdds") ?: rec.optJSONArray("valueAdds")
            val valueAdds = advArr?.let { a -> (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() } }
                ?: emptyList()

            // The analysis counts as locked if either rec or the top-level object says so.
            val analysisLocked = rec.optBoolean("analysisLocked", false) ||
                data.optBoolean("analysisLocked", false)

            // 板块重生成：data.sectionRegen = {limit, remaining, versions, canBackfill}
            val sectionRegen = data.optJSONObject("sectionRegen")
            val versObj = sectionRegen?.optJSONObject("versions")
            val regenVersions = mutableMapOf<String, Int>()
            // Every key under versions is copied, and values that optInt cannot read as integers
            // become 0.
            if (versObj != null) for (k in versObj.keys()) regenVersions[k] = versObj.optInt(k, 0)

            return RecommendBundle(
                summary = summary,
                analysisLines = analysisLines,
                valueAdds = valueAdds,
                safe = safe,
                match = match,
                statsLine = statsLine,
                model = modelLabel,
                lockedCount = data.optInt("lockedCount", 0),
                safeTotal = rec.optInt("safeChoicesTotal", safe.size),
                matchTotal = rec.optInt("matchChoicesTotal", match.size),
                analysisLocked = analysisLocked,
                reach = reach,
                reachTotal = rec.optInt("reachChoicesTotal", rec.optInt("sprintTotal", reach.size)),
                regenLimit = sectionRegen?.optInt("limit", 0) ?: 0,
                regenRemaining = sectionRegen?.optInt("remaining", 0) ?: 0,
                regenVersions = regenVersions,
                canBackfill = sectionRegen?.optBoolean("canBackfill", false) ?: false,
            )
        }

        // Returns the items from the first key whose value is a JSONArray with at least one usable
        // element; non-array values and arrays with no usable elements are skipped, so later keys
        // act as fallbacks.
        private fun choiceList(obj: JSONObject, vararg keys: String): List<JSONObject> {
            for (key in keys) {
                val v = obj.opt(key) ?: continue
                val arr = when (v) {
                    is JSONArray -> v
                    else -> continue
                }
                // Object elements are kept as they are, non-blank string elements become objects
                // with universityName set to the string, and anything else is dropped.
                val items = (0 until arr.length()).mapNotNull { i ->
                    arr.optJSONObject(i)
                        // 非对象元素按学校名处理
                        ?: arr.optString(i)?.takeIf { it.isNotBlank() }?.let { JSONObject().put("universityName", it) }
                }
                if (items.isNotEmpty()) return items
            }
            return emptyList()
        }
    }
}
