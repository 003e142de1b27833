/*
 * Defines four school stages. Each has a stored code, a label key, six topic chips and three
 * starter questions. fromProfile maps loose profile codes to a stage after trimming and
 * lowercasing, with PRIMARY as the default. fromCode matches only an exact code and returns null
 * otherwise.
 */
package com.dalrovel.student.ui.ai

/** 迪学宝 AI 快捷学段 */
enum class AiQuickStage(
    val code: String,
    val labelKey: String,
) {
    KG("kg", "home_stage_kinder"),
    PRIMARY("primary", "home_stage_primary"),
    JUNIOR("junior", "home_stage_junior"),
    SENIOR("senior", "home_stage_senior"),
    ;

    fun getChips(): List<String> = when (this) {
        KG -> listOf("择园", "园所对比", "招生简章", "幼小衔接", "入园准备", "小班额")
        PRIMARY -> listOf("择校", "幼升小", "学习习惯", "阅读提升", "作业辅导", "兴趣班")
        JUNIOR -> listOf("小升初", "指标到校", "初一适应", "中考政策", "体育中考", "初三冲刺")
        SENIOR -> listOf("高考政策", "选科组合", "赋分规则", "位次估算", "目标院校", "专业方向")
    }

    /**
     * Each pair holds either a key in first or literal text in second, with the other null.
     */
    fun getQuestions(): List<Pair<String?, String?>> = when (this) {
        KG -> listOf(
            "ai_q1" to null,
            null to "幼儿园提前多久报名？",
            null to "幼小衔接要准备什么？",
        )
        PRIMARY -> listOf(
            "ai_q2" to null,
            null to "小学入学需要学区房吗？",
            null to "孩子写作业磨蹭怎么办？",
        )
        JUNIOR -> listOf(
            "ai_q3" to null,
            "ai_q4" to null,
            null to "体育中考怎么练？",
        )
        SENIOR -> listOf(
            "ai_q6" to null,
            null to "物化生还是物化地？",
            null to "新高考位次怎么换算分？",
        )
    }

    companion object {
        /**
         * " GaoKao " becomes "gaokao", which maps to SENIOR; an unknown or empty string maps to
         * PRIMARY.
         */
        fun fromProfile(code: String): AiQuickStage = when (code.trim().lowercase()) {
            "kg", "kinder", "kindergarten", "youeryuan" -> KG
            "primary" -> PRIMARY
            "junior", "xiaoshengchu", "zhongkao", "middle" -> JUNIOR
            "senior", "gaokao", "high", "univ", "university", "college" -> SENIOR
            else -> PRIMARY
        }

        /**
         * Matching is exact and case-sensitive, so null or "KG" gives null.
         */
        fun fromCode(code: String?): AiQuickStage? = entries.find { it.code == code }
    }
}
