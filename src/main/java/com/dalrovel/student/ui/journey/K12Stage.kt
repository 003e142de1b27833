/*
 * Defines the four K12 school stages, each with a lookup key, a display title and a matching
 * title. Exhaustive when expressions map every stage to its report product id, price label,
 * matching hint and score input prompt. fromKey turns a stored key back into a stage.
 */
package com.dalrovel.student.ui.journey

/**
 * 学生 K12 分段。
 */
enum class K12Stage(
    val key: String,
    val title: String,
    /** 志愿匹配标题 */
    val matchTitle: String,
) {
    KINDERGARTEN("kindergarten", "幼儿园", "幼儿园择园"),
    PRIMARY("primary", "小学", "幼升小"),
    JUNIOR("junior", "初中", "小升初"),
    SENIOR("senior", "高中", "初升高"),
    ;

    val reportProductId: String
        get() = when (this) {
            KINDERGARTEN -> "report_kindergarten"
            PRIMARY -> "report_youshengxiao"
            JUNIOR -> "report_xiaoshengchu"
            SENIOR -> "report_zhongkao"
        }

    val reportPriceLabel: String
        get() = when (this) {
            KINDERGARTEN -> "¥9.9"
            PRIMARY -> "¥12.9"
            JUNIOR -> "¥15.9"
            SENIOR -> "¥19.9"
        }

    val matchHint: String
        get() = when (this) {
            KINDERGARTEN -> "结合师资、户外活动、家园沟通与安全制度给出参考园所，最终以当地教育局招生公告为准。"
            PRIMARY -> "结合学区、学位政策与办学特色给出参考小学，最终以当地教育局入学服务系统为准。"
            JUNIOR -> "结合派位、民办摇号和成绩层次给出参考初中，最终以当地教育局政策为准。"
            SENIOR -> "结合中考层次、指标到校与选科出口给出参考高中，最终以当地招生办公布为准。"
        }

    val scorePrompt: String
        get() = when (this) {
            KINDERGARTEN -> "孩子年龄（岁），如 4"
            PRIMARY -> "幼儿评估/综合表现分，如 90"
            JUNIOR -> "小学毕业成绩，如 95 或 285"
            SENIOR -> "中考估分或一模总分，如 620"
        }

    companion object {
        /**
         * Matches raw against each key exactly. Unknown or empty input falls back to PRIMARY
         * instead of failing, so "senior" gives SENIOR but "Senior" gives PRIMARY.
         */
        fun fromKey(raw: String): K12Stage =
            entries.firstOrNull { it.key == raw } ?: PRIMARY
    }
}
