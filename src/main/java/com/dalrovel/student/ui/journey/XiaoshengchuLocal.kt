/*
 * Builds a mock list of reference junior middle schools for a city and a score from a fixed table,
 * and generates names for cities that are not in it. schools picks the list, rates the score as
 * high or not, and tags each school by its position.
 */
package com.dalrovel.student.ui.journey

/**
 * 本地 mock：按城市 + 成绩生成参考初中与派位区。
 */
object XiaoshengchuLocal {
    private val map: Map<String, List<Pair<String, String>>> = mapOf(
        "北京" to listOf(
            "北京四中" to "西城区",
            "人大附中初中部" to "海淀区",
            "八中" to "西城区",
        ),
        "上海" to listOf(
            "上海中学东校" to "徐汇区",
            "华育中学" to "黄浦区",
            "进才实验" to "浦东新区",
        ),
        "广州" to listOf(
            "华师附中初中" to "天河区",
            "执信中学" to "越秀区",
            "广雅实验" to "荔湾区",
        ),
        "深圳" to listOf(
            "深中初中部" to "福田区",
            "实验中学" to "福田区",
            "外国语初中" to "福田区",
        ),
        "杭州" to listOf(
            "建兰中学" to "上城区",
            "文澜中学" to "余杭区",
            "杭外初中" to "上城区",
        ),
        "南京" to listOf(
            "南外初中" to "鼓楼区",
            "南师附中初中" to "鼓楼区",
            "金陵中学河西" to "建邺区",
        ),
        "成都" to listOf(
            "七中育才" to "武侯区",
            "石室联合" to "青羊区",
            "树德实验" to "锦江区",
        ),
        "武汉" to listOf(
            "华师一初中" to "武昌区",
            "外校初中" to "武昌区",
            "武珞路中学" to "武昌区",
        ),
        "海口" to listOf(
            "海南中学初中" to "美兰区",
            "华侨中学初中" to "琼山区",
            "实验中学" to "龙华区",
        ),
        "三亚" to listOf(
            "三亚一中初中" to "吉阳区",
            "实验中学" to "天涯区",
            "第二中学" to "吉阳区",
        ),
    )

    /**
     * @return (学校名, 参考派位区, 标签) 标签：稳 / 冲 / 保
     */
    fun schools(city: String, score: String): List<Triple<String, String, String>> {
        // Stripping 市 lets 北京市 and 北京 hit the same entry.
        val c = city.removeSuffix("市")
        val base = map[c] ?: map[city] ?: listOf(
            "${c}实验中学" to "市区",
            "${c}外国语学校" to "市区",
            "${c}第一中学" to "市区",
            "${c}师范附属中学" to "市区",
        )
        val s = score.toDoubleOrNull() ?: 0.0
        // Scores above 100 use a 270 threshold and others use 90, so 285 and 95 are high but 85 is
        // not. An unparsable score becomes 0.0 and is never high.
        val isHigh = if (s > 100.0) s >= 270.0 else s >= 90.0
        return base.mapIndexed { i, (name, area) ->
            val tag = when {
                isHigh && i == 0 -> "冲"
                isHigh && i > 2 -> "保"
                isHigh -> "稳"
                !isHigh && i > 1 -> "稳"
                else -> "冲"
            }
            Triple(name, area, tag)
        }
    }
}
