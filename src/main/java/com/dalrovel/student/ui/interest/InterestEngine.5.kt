package com.dalrovel.student.ui.interest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object InterestEngine {

    private fun inferStageFromHobbies(hobbies: List<String>): String {
        // A single matching hobby is enough to return junior. Otherwise the result is always
        // primary, never a high stage.
        if (hobbies.any { it.contains("商赛") || it.contains("主持") || it.contains("记者") || it.contains("编程") || it.contains("奥数") }) {
            return "junior"
        }
        return "primary"
    }

    private fun guessHobbyDimension(hobby: String, stage: String): String {
        // Only "holland" and "senior" count as high, so "junior" still gets child dimension keys.
        val isHigh = stage == "holland" || stage == "senior"
        when {
            // Branches are tested in order, so a hobby matching several lists takes the first one.
            // For example, "机器人" always lands in explore, never stem.
            listOf("乐高", "模型", "创客", "航模", "修理", "动手", "机器人").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "explore", "R")
            listOf("绘画", "钢琴", "乐器", "舞蹈", "书法", "摄影", "艺术").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "create", "A")
            listOf("篮球", "足球", "游泳", "田径", "乒乓", "武术", "滑冰", "运动").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "sport", "R")
            listOf("编程", "科学", "奥数", "棋", "实验", "数理").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "stem", "I")
            listOf("绘本", "英语", "演讲", "写作", "辩论", "阅读", "语言").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "language", "S")
            listOf("社团", "志愿", "戏剧", "记者", "合作").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "social", "S")
            // "E" and "C" are returned as Holland letters even for child stages.
            listOf("商赛", "主持", "策划").any { hobby.contains(it) } -> return "E"
            listOf("整理", "收纳", "信息学").any { hobby.contains(it) } -> return "C"
        }
        // 兜底：与已知兴趣关联
        val all = listOf("explore", "create", "sport", "stem", "language", "social", "R", "I", "A", "S", "E", "C")
        for (key in all) {
            // Fallback when no keyword list matches. Matching is substring in either direction,
            // and the first key in `all` that matches wins, so child dimensions are tried before
            // Holland letters.
            if (hobbiesFor(key).any { h -> h == hobby || hobby.contains(h) || h.contains(hobby) }) {
                // On high stages child keys become Holland letters: "language" and "social" become
                // "S" through the else branch. Single-letter keys are returned unchanged on any
                // stage.
                return if (isHigh && key.length > 1) when (key) {
                    "explore" -> "R"; "create" -> "A"; "sport" -> "R"; "stem" -> "I"
                    else -> "S"
                } else key
            }
        }
        // When nothing matches at all, the hobby defaults to social, or "S" on high stages.
        return guessHobbyDimensionChildOr(isHigh, "social", "S")
    }

    private fun buildHobbyReport(
        stage: String,
        primary: String,
        secondary: String,
        scores: JSONObject,
        ranked: List<Map.Entry<String, Int>>,
        hobbies: List<String>,
        hobbyScores: Map<String, Int>
    ): JSONObject {
        val top = primary
        val secondTop = secondary
        // Gives 0 if `scores` has no entry for the primary code.
        val pScore = scores.optInt(top)
        // hollandCode follows the order of `ranked`, not the `primary` and `secondary` arguments.
        val hollandFromRank = hollandFromRanked(ranked.map { it.key })
        val primaryName = dimNames[top] ?: top
        val secondName = dimNames[secondTop] ?: secondTop
        // For example, hobbies [a, b, c, d] gives "a、b、c等". An empty list gives an empty summary.
        val hobbySummary = hobbies.take(3).joinToString("、") + if (hobbies.size > 3) "等" else ""
        val portrait =
            "根据已选爱好（$hobbySummary），当前更突出「$primaryName」，其次是「$secondName」。" +
                "本报告由兴趣标签分析生成，可再做学段测评交叉验证。"
        val growth = growthAdviceFor(stage)
        val milestones = milestonesFor(stage)
        val allTypes = JSONArray()
        for (e in ranked) {
            allTypes.put(
                JSONObject()
                    .put("code", e.key)
                    .put("name", dimNames[e.key] ?: e.key)
                    .put("icon", dimIcons[e.key] ?: "⭐")
                    .put("score", scores.optInt(e.key))
            )
        }
        // The selected hobbies come first, then hobbies of the top dimension, with duplicates
        // dropped and the list capped at 8.
        val topH = (hobbies + hobbiesFor(top)).distinct().take(8)
        val subjectSuggest = subjectSuggestions(top, secondTop)
        return JSONObject()
            .put("stage", stage)
            .put("stageName", stageName(stage))
            .put("primaryType", top)
            .put("secondaryType", secondTop)
            .put("primaryScore", pScore)
            .put("hollandCode", hollandFromRank)
            .put("typeScores", scores)
            .put("scores", JSONObject().apply { hobbyScores.forEach { (k, v) -> put(k, v) } })
            .put("allTypes", allTypes)
            .put("topHobbies", JSONArray(topH))
            .put("suitableMajors", JSONArray(majorsFor(top)))
            .put("recommendedMajors", majorCards(top, secondTop))
            .put("trainingClasses", trainingFor(top, stage))
            .put("subjectSuggestions", JSONArray(subjectSuggest))
            .put("subjectAdvice", subjectAdviceText(top, secondTop))
            .put("portrait", portrait)
            .put("growthAdvice", growth)
            .put(
                "parentTips",
                "少问“考第几”，多问“今天哪件事想再试一次”。连续 8 周仍主动，再考虑加码兴趣班。"
            )
            .put("nextMilestones", JSONArray(milestones))
            .put("description", "$portrait$growth")
            .put("aiSource", "local")
            .put("reportSource", "hobbies")
            .put("collectedHobbies", JSONArray(hobbies))
            .put("completedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))
    }

    private fun growthAdviceFor(stage: String): String = when (stage) {
        "xiaoshengchu", "primary" -> "小学阶段以玩中学为主：选 1 个最喜欢的方向，每周固定 1 次低压力体验，避免兴趣班叠罗汉。"
        "junior" -> "初中可兼顾特长与主课节奏：特长每周 2–4 小时，先保证睡眠，再考虑竞赛或校队。"
        "mi" -> "多元智能强调优势组合：用强项带动弱项，避免只练单一竞赛项目。"
        "mbti" -> "学习风格只作观察参考：环境与任务可微调，不必贴固定人格标签。"
        "holland", "senior" -> "用 Holland 代码对照选科与专业，结合位次做冲稳保，而不是只看热门专业名字。"
        "subject" -> "学科偏好仅供选科示意，须结合本省规则与成绩优势，不承诺录取。"
        "career" -> "职业锚可帮助缩小方向，大学专业仍要以兴趣可持续与就业现实交叉验证。"
        "values" -> "价值观会随年龄变化；升学决策时把「成就/安定/自主」说清楚，再对照专业与城市。"
        else -> "保持每周观察记录，兴趣班加码前先确认连续主动 8–12 周。"
    }

    private fun milestonesFor(stage: String): List<String> {
        // "senior" is not listed, so it falls to else and gets the same list as "holland".
        return when (stage) {
            "xiaoshengchu", "primary" -> listOf(
                "4周：每周固定 1 次低压力体验，观察是否主动提起",
                "12周：仍开心则考虑兴趣班或家庭项目加码",
                "一年：形成稳定爱好，避免同时开过多兴趣班"
            )
            "junior" -> listOf("4周：特长练习与主课节奏试跑，保证睡眠",
                "12周：评估是否适合校队/竞赛，负担可控再加码",
                "一年：形成可写进简历的一项特长")
            "mi" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "mbti" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "holland" -> listOf("4周：对照 Holland 代码浏览专业目录",
                "12周：结合位次做冲稳保专业清单",
                "一年：参加开放日/夏令营验证真实兴趣")
            "subject" -> listOf("4周：对照本省选科规则核对偏好科目",
                "12周：结合期中成绩微调组合",
                "一年：用真实成绩验证选科可持续性")
            "career" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "values" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            else -> listOf("4周：对照 Holland 代码浏览专业目录",
                "12周：结合位次做冲稳保专业清单",
                "一年：参加开放日/夏令营验证真实兴趣")
        }
    }
}
