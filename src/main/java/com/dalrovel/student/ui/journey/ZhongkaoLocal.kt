/*
 * Holds bundled per-city exam data for ten cities and turns a city's JSON record into school
 * entries with estimated cutoff scores. The private city builder creates each fallbackCities entry
 * once. It writes the name under both cityName and name, and takes the province from the name's
 * prefix. schools reads the given city's keyHighSchools, or borrows them from a bundled city whose
 * name overlaps. It then gives each school a minScore that drops with its position in the list.
 */
package com.dalrovel.student.ui.journey

import com.dalrovel.student.data.str
import com.dalrovel.student.data.stringList
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

object ZhongkaoLocal {

    /**
     * Ten bundled records, each with a total score, exam period, admission method and school
     * names; none passes a province, so every province value comes from the prefix mapping in
     * city.
     */
    val fallbackCities = listOf(
        city(
            "北京市", 660, "6月24-26日", "两考合一",
            listOf("人大附中", "清华附中", "北大附中", "四中", "八中"),
        ),
        city(
            "上海市", 750, "6月17-19日", "名额分配+统招",
            listOf("上海中学", "华师大二附中", "复旦附中", "交大附中"),
        ),
        city(
            "广州市", 810, "6月21-23日", "指标到校+统招",
            listOf("华师附中", "省实", "广雅", "执信"),
        ),
        city(
            "深圳市", 630, "6月26-28日", "综合素质评价",
            listOf("深圳中学", "深圳实验学校", "深圳外国语学校", "红岭中学"),
        ),
        city(
            "杭州市", 600, "6月17-18日", "综合素质评价",
            listOf("杭二中", "学军中学", "杭高", "杭四中"),
        ),
        city(
            "成都市", 710, "6月13-14日", "指标到校+统招",
            listOf("四中", "七中", "树德中学", "石室中学"),
        ),
        city(
            "海口市", 920, "6月下旬", "统招+指标",
            listOf("海南中学", "华侨中学", "实验中学"),
        ),
        city(
            "三亚市", 920, "6月下旬", "统招+指标",
            listOf("三亚一中", "实验中学"),
        ),
        city(
            "天津市", 800, "6月下旬", "成绩+综合素质评价",
            listOf("南开中学", "天津一中", "耀华中学"),
        ),
        city(
            "合肥市", 750, "6月中旬", "指标到校+统招",
            listOf("合肥一中", "六中", "八中", "一六八中学"),
        ),
    )

    fun schools(city: JSONObject, scoreText: String) = buildList {
        // Without a school list of its own, the city borrows one from the bundled city matching its name.
        val names = city.stringList("keyHighSchools").ifEmpty {
            // Names match by substring in either direction, and the first match in list order
            // wins, so a short name contained in several entries resolves to the earliest one.
            fallbackCities.firstOrNull {
                it.str("cityName").contains(city.str("cityName", "name")) ||
                    city.str("cityName", "name").contains(it.str("cityName"))
            }?.stringList("keyHighSchools").orEmpty()
        }
        // optInt returns 650 when totalScore is missing or not numeric, so cutoffs are still
        // produced for incomplete records.
        val total = city.optInt("totalScore", 650).toDouble()
        // This is the input city's own name even when the school names were borrowed from a
        // bundled city.
        val region = city.str("cityName", "name")
        names.forEachIndexed { idx, name ->
            // Each later school gets an estimated cutoff 2.8% lower, never below 72% of the total.
            val ratio = (0.97 - idx * 0.028).coerceAtLeast(0.72)
            add(
                JSONObject()
                    .put("schoolName", name)
                    .put("region", region)
                    .put("minScore", (total * ratio).roundToInt()),
            )
        }
    }

    /**
     * Builds one bundled city record; a blank province argument is replaced by a province looked
     * up from the city-name prefix, and unknown prefixes yield an empty string.
     */
    private fun city(
        name: String,
        total: Int,
        exam: String,
        methods: String,
        schools: List<String>,
        province: String = "",
    ) = JSONObject()
        .put("cityName", name)
        .put("name", name)
        .put("provinceName", province.ifBlank {
            // This prefix table is repeated for the province key below; both must be changed
            // together so provinceName and province stay equal.
            when {
                name.startsWith("北京") -> "北京"
                name.startsWith("上海") -> "上海"
                name.startsWith("广州") || name.startsWith("深圳") -> "广东"
                name.startsWith("杭州") -> "浙江"
                name.startsWith("成都") -> "四川"
                name.startsWith("海口") || name.startsWith("三亚") -> "海南"
                name.startsWith("天津") -> "天津"
                name.startsWith("合肥") -> "安徽"
                else -> ""
            }
        })
        .put(
            "province",
            province.ifBlank {
                when {
                    name.startsWith("北京") -> "北京"
                    name.startsWith("上海") -> "上海"
                    name.startsWith("广州") || name.startsWith("深圳") -> "广东"
                    name.startsWith("杭州") -> "浙江"
                    name.startsWith("成都") -> "四川"
                    name.startsWith("海口") || name.startsWith("三亚") -> "海南"
                    name.startsWith("天津") -> "天津"
                    name.startsWith("合肥") -> "安徽"
                    else -> ""
                }
            },
        )
        .put("totalScore", total)
        .put("examTime", exam)
        .put("admissionMethods", methods)
        .put("keyHighSchools", JSONArray(schools))
}
