package com.dalrovel.student.ui.interest

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

// Interest analysis entry point, the per-stage major and hobby lists, and the helpers
// that turn raw answers into scores and a JSON report.
object InterestEngine {

    fun analyze(
        stageRaw: String,
        answers: Map<String, String>,
        hobbies: List<String> = emptyList(),
    ): JSONObject {
        val stage = normalize(stageRaw)
        val qs = questions(stage)
        val scores = linkedMapOf<String, Int>()
        for (question in qs) {
            val dim = question.optString("dimension")
            // Question files may key answers by either "id" or "questionId"; "id" wins unless it
            // is blank.
            val qid = question.optString("id").ifBlank { question.optString("questionId") }
            val add = answerValue(answers[qid])
            // Unanswered questions still add the dimension with 0, so every dimension in the
            // question set gets a score and a place in the ranking.
            scores[dim] = (scores[dim] ?: 0) + add
        }

        // The sort is stable and the map keeps insertion order, so tied dimensions stay in
        // question order, and the earliest one becomes primary.
        val sorted = scores.entries.sortedByDescending { it.value }
        val primary = sorted.firstOrNull()?.key ?: "S"
        // With a single dimension, secondary repeats primary, and its majors are listed twice in
        // recommendedMajors.
        val secondary = sorted.getOrNull(1)?.key ?: primary
        val typeScores = JSONObject()
        for ((dim, raw) in scores) {
            val qCount = qs.count { it.optString("dimension") == dim }.coerceAtLeast(1)
            // Each question counts as worth 5 points. For example, 3 questions with a raw total of
            // 6 give 6*100/15 = 40. Only the top end is capped at 100.
            typeScores.put(dim, (raw * 100f / (qCount * 5)).roundToInt().coerceAtMost(100))
        }
        val primaryScore = typeScores.optInt(primary)
        // Only single-letter codes join the Holland code, so paired codes such as "EI_E" are
        // skipped. The result may be shorter than 3 letters.
        val hollandRaw = sorted.map { it.key }.filter { it.length == 1 }.take(3).joinToString("")

        val portrait = "当前更突出「${dimNames[primary] ?: primary}」，其次是「${dimNames[secondary] ?: secondary}」。建议当成长期观察的种子，而不是一次性标签。"
        val subjectCombo = if (stage == "subject") sorted.map { dimNames[it.key] ?: it.key }.take(3).joinToString("+") else ""
        val valueProfile = if (stage == "values") sorted.take(3).map { dimNames[it.key] ?: it.key } else emptyList()
        val topIntelligences = if (stage == "mi") sorted.take(3).map { dimNames[it.key] ?: it.key } else emptyList()
        val mbtiCode = if (stage == "mbti") {
            buildString {
                // A tie on a pair resolves to the first letter (E, S, T, J).
                append(if ((scores["EI_E"] ?: 0) >= (scores["EI_I"] ?: 0)) "E" else "I")
                append(if ((scores["SN_S"] ?: 0) >= (scores["SN_N"] ?: 0)) "S" else "N")
                append(if ((scores["TF_T"] ?: 0) >= (scores["TF_F"] ?: 0)) "T" else "F")
                append(if ((scores["JP_J"] ?: 0) >= (scores["JP_P"] ?: 0)) "J" else "P")
            }
        } else ""
        val growthAdvice = growthAdviceFor(stage)
        val milestones = milestonesFor(stage)

        val allTypes = JSONArray()
        for ((dim, _) in sorted) {
            allTypes.put(
                JSONObject()
                    .put("code", dim)
                    .put("name", dimNames[dim] ?: dim)
                    .put("icon", dimIcons[dim] ?: "⭐")
                    .put("score", typeScores.optInt(dim)),
            )
        }

        // Hobbies the caller passes in come first. Duplicates are dropped and the list is cut to
        // 8.
        val topHobbies = (hobbies + hobbiesFor(primary)).distinct().take(8)
        val suggestions = subjectSuggestions(primary, secondary)

        val result = JSONObject()
            .put("stage", stage)
            .put("stageName", stageName(stage))
            .put("primaryType", primary)
            .put("secondaryType", secondary)
            .put("primaryScore", primaryScore)
            .put("hollandCode", if (stage == "holland" || stage == "senior") hollandRaw.ifBlank { "SAI" } else hollandRaw)
            .put("typeScores", typeScores)
            .put("scores", JSONObject().also { jo -> for ((k, v) in scores) jo.put(k, v) })
            .put("allTypes", allTypes)
            .put("topHobbies", JSONArray(topHobbies))
            .put("suitableMajors", JSONArray(majorsFor(primary)))
            .put("recommendedMajors", majorCards(primary, secondary))
            .put("trainingClasses", trainingFor(primary, stage))
            .put("subjectSuggestions", JSONArray(if (subjectCombo.isNotBlank()) subjectCombo.split("+") else suggestions))
            .put("subjectAdvice", subjectAdviceText(primary, secondary))
            .put("portrait", portrait)
            .put("growthAdvice", growthAdvice)
            .put(
                "parentTips",
                "少问“考第几”，多问“今天哪件事想再试一次”。连续 8 周仍主动，再考虑加码兴趣班。",
            )
            .put("nextMilestones", JSONArray(milestones))
            .put(
                "description",
                portrait + growthAdvice,
            )
            .put("aiSource", "local")
            .put("collectedHobbies", JSONArray(hobbies))
            .put("completedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))

        // These keys exist only for their own stage, so readers must treat them as optional.
        if (mbtiCode.isNotBlank()) {
            result.put("mbtiCode", mbtiCode)
            result.put("styleSummary", "示意学习风格代码 $mbtiCode，仅供观察学习环境偏好。")
        }
        if (subjectCombo.isNotBlank()) {
            result.put("subjectCombo", subjectCombo)
            result.put("subjectSummary", "偏好科目示意：$subjectCombo（须结合本省规则与成绩）")
        }
        if (valueProfile.isNotEmpty()) {
            result.put("valueProfile", JSONArray(valueProfile))
        }
        if (topIntelligences.isNotEmpty()) {
            result.put("topIntelligences", JSONArray(topIntelligences))
        }
        if (stage == "career") {
            result.put("careerAnchorName", dimNames[primary] ?: primary)
            result.put("careerSummary", "当前更偏向「${dimNames[primary] ?: primary}」职业锚，可作专业方向参考。")
        }
        return result
    }

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("zyb_interest", 0)

    // Letter answers score A=2, B=1, C=0; anything else is read as a number, otherwise 0.
    private fun answerValue(ans: String?): Int {
        val s = ans?.trim().orEmpty()
        if (s.isEmpty()) return 0
        // Locale.ROOT keeps "a" matching "A" on every device locale.
        return when (s.uppercase(Locale.ROOT)) {
            "A" -> 2
            "B" -> 1
            "C" -> 0
            else -> s.toIntOrNull() ?: 0
        }
    }

    private fun majorCards(primary: String, secondary: String): JSONArray {
        val arr = JSONArray()
        // Primary majors get 92, 88, 84, 80. Secondary majors continue at 76, 73, 70, 67. The
        // floor of 60 applies only to the secondary list.
        var rate = 92
        for (name in majorsFor(primary)) {
            arr.put(JSONObject().put("name", name).put("matchRate", rate))
            rate -= 4
        }
        for (name in majorsFor(secondary)) {
            arr.put(JSONObject().put("name", name).put("matchRate", max(60, rate)))
            rate -= 3
        }
        return arr
    }

    fun majorsFor(code: String): List<String> = when (code) {
        "A", "create" -> listOf("视觉传达", "音乐表演", "广播电视编导", "产品设计")
        "sport" -> listOf("体育教育", "运动训练", "康复治疗")
        "explore" -> listOf("机械工程", "电气工程", "土木工程", "车辆工程")
        "R" -> listOf("机械工程", "电气工程", "土木工程", "车辆工程")
        "language" -> listOf("汉语言文学", "英语", "新闻学", "翻译")
        "C" -> listOf("会计学", "审计学", "信息管理", "财务管理")
        "E" -> listOf("工商管理", "市场营销", "金融学", "电子商务")
        "stem", "I" -> listOf("计算机科学", "数学", "物理学", "人工智能")
        "social", "S" -> listOf("教育学", "心理学", "护理学", "社会工作")
        else -> listOf("教育学", "计算机科学")
    }

    fun hobbiesFor(code: String): List<String> = when (code) {
        "sport" -> listOf("篮球/足球", "游泳", "田径", "乒乓球")
        "explore", "R" -> listOf("乐高/模型", "创客动手", "航模", "修理小家电")
        "language" -> listOf("绘本阅读", "英语绘本", "演讲", "写作坊")
        "create", "A" -> listOf("绘画", "钢琴/乐器", "舞蹈", "书法", "主持")
        "social", "S" -> listOf("社团组织", "志愿服务", "辩论", "戏剧社")
        "C" -> listOf("整理收纳挑战", "象棋围棋", "信息学基础")
        "E" -> listOf("模拟商赛", "主持策划", "小记者")
        "stem", "I" -> listOf("编程启蒙", "科学实验", "奥数思维", "机器人")
        else -> listOf("户外探索", "阅读")
    }
}
