// Stands in for the app's remote server: K-12 schools and towns, zhongkao cities, the toolkit
// calculators (enrolment, transfer, fees, zhongkao plan, gaokao diagnosis, kaoyan site and
// difficulty, qualifications) and the K-12 journey report. A local stand-in for runs and tests.
package com.dalrovel.student.stub

import org.json.JSONObject

private val JOURNEY_PRODUCTS = mapOf("kg" to "report_kindergarten", "primary" to "report_youshengxiao", "junior" to "report_xiaoshengchu", "senior" to "report_zhongkao")

private fun Call.schools() = server.table("k12Schools").filter {
    fits(it, "province", server.province(q("province"))?.s("short") ?: q("province")) && fits(it, "city", q("city")) && forStage(it, q("stage")) &&
        hits(it, q("district"), "district") && hits(it, q("town"), "town") && hits(it, q("keyword"), "schoolName", "features")
}

fun StandInServer.cityRow(name: String?) = table("zhongkaoCities").firstOrNull { c -> !name.isNullOrBlank() && (c.s("cityName").contains(name) || name.contains(c.s("cityName").removeSuffix("市"))) }

/** A city's key high schools with last year's lines (the seeded school's line, else a share of the total). */
private fun StandInServer.zkSchools(city: JSONObject) = strings(city.arr("keyHighSchools")).mapIndexed { i, n ->
    obj("schoolName" to n, "name" to n, "region" to city.s("cityName"), "minScore" to (table("k12Schools").firstOrNull { it.s("schoolName") == n }?.n("minScore")
        ?: Math.round(city.n("totalScore", 650) * (0.95 - i * 0.03)).toInt()))
}

/** Tier counts (冲/稳/保) of rows. */
private fun counts(rows: List<JSONObject>) = linkedMapOf("冲" to 0, "稳" to 0, "保" to 0).also { m -> rows.forEach { m.merge(it.s("tier"), 1, Int::plus) } }

fun StandInServer.schoolRoutes() {
    get("education/school/list") {
        page(schools().sortedByDescending { it.n("overallScore") }.map { s ->
            s.copy().put("id", s.s("schoolId")).put("abilitySummary", "综合评分 ${s.n("overallScore")}，特色：${s.s("features")}")
                .put("analysisReport", "${s.s("schoolName")}位于${s.s("city")}${s.s("district")}，${s.s("schoolNature")}${s.s("schoolLevel")}学校。")
        }, qi("pageNum", 1), qi("pageSize", 40))
    }
    get("education/school/stats/province") { schools().groupingBy { it.s("province") }.eachCount().map { (p, n) -> obj("province" to p, "schoolCount" to n) } }
    get("education/school/towns") { obj("rows" to schools().groupingBy { it.s("town") }.eachCount().map { (t, n) -> obj("town" to t, "schoolCount" to n) }) }
    get("education/school/{id}") { table("k12Schools").firstOrNull { it.s("schoolId") == p("id") } ?: gone("学校不存在") }
    get("zhongkao/cities") { obj("rows" to table("zhongkaoCities").map { c -> c.copy().put("name", c.s("cityName")).put("province", c.s("provinceName")).set("schools", zkSchools(c)) }) }
    // ----- journey (K-12 school choice) report: matches computed now, the full list is paid -----
    post("education/journey/report/generate", U) {
        val stage = stageOf(b("stage")).ifBlank { "primary" }
        val score = b("score")?.toDoubleOrNull()
        val matches = table("k12Schools").filter { forStage(it, stage) && fits(it, "province", b("province")) && fits(it, "city", b("city")) }.map { s ->
            val gap = if (score != null && s.n("minScore") > 0) (score - s.n("minScore")).toInt() else null
            s.pick("schoolName", "schoolId", "district", "overallScore", "minScore").put("gap", gap).put("tier", when { gap == null -> "参考"; gap >= 15 -> "保"; gap >= 0 -> "稳"; else -> "冲" })
        }.sortedByDescending { it.n("overallScore") }
        val t = obj("taskId" to "JR_${nextId()}", "stage" to stage, "productId" to JOURNEY_PRODUCTS[stage], "matches" to matches, "createTime" to now())
        u.list("journeyReports").add(body.keys().asSequence().fold(t) { o, k -> o.putOpt(k, o.opt(k) ?: body.opt(k)) })
        t.pick("taskId", "productId")
    }
    get("education/journey/report/{taskId}", U) {
        val t = u.list("journeyReports").firstOrNull { it.s("taskId") == p("taskId") } ?: gone("报告不存在")
        val paid = paidFor(u, t.s("productId"), t.s("taskId"))
        val all = objects(t.arr("matches"))
        t.copy().put("unlocked", paid).set("matches", if (paid) all else all.take(1)).put("lockedCount", if (paid) 0 else (all.size - 1).coerceAtLeast(0))
    }
    // ----- toolkit -----
    val tk = seed.getJSONObject("toolkit")
    get("student/toolkit/meta") {
        val cities = table("zhongkaoCities").map { it.s("cityName") }
        obj("enrollCities" to cities, "transferCities" to cities, "zhongkaoCities" to cities, "kgTypes" to tk.getJSONObject("kgQualification").keys().asSequence().toList(), "kaoboMethods" to tk.opt("kaoboMethods"))
    }
    get("student/toolkit/kg/qualification") {
        val all = tk.getJSONObject("kgQualification")
        val type = q("type")?.takeIf { all.has(it) } ?: "public"
        all.getJSONObject(type).copy().put("type", type)
    }
    get("student/toolkit/kaobo/plan") {
        val method = q("method")?.takeIf { tk.getJSONObject("kaoboPlans").has(it) } ?: "apply"
        val plan = tk.getJSONObject("kaoboPlans").getJSONObject(method)
        val steps = strings(plan.arr("steps"))
        plan.copy().put("method", method).put("methodName", tk.getJSONObject("kaoboMethods").s(method)).put("discipline", q("discipline"))
            .set("timeline", steps.mapIndexed { i, s -> obj("time" to "第${1 + i * plan.n("months") / steps.size}个月", "title" to s) })
    }
    get("student/toolkit/zhongkao/template") {
        val c = cityRow(q("city")) ?: fail("暂未收录该城市")
        val subjects = strings(c.arr("subjects")).map { it.substringBeforeLast(' ') to it.substringAfterLast(' ').toInt() }
        obj("city" to c.s("cityName"), "schools" to zkSchools(c),
            "template" to c.pick("totalScore", "examTime", "admissionMethods").set("subjects", subjects.map { obj("name" to it.first, "fullScore" to it.second) }))
    }
    post("student/toolkit/zhongkao/plan") {
        val city = cityRow(b("city"))
        val total = body.d("totalScore", city?.d("totalScore") ?: 0.0).takeIf { it > 0 } ?: fail("请填写中考总分")
        val score = body.d("score", -1.0).takeIf { it >= 0 } ?: fail("请填写预估分数")
        val rows = objects(body.arr("schools")).filter { it.s("name").isNotBlank() }
            .ifEmpty { city?.let { c -> zkSchools(c).map { obj("name" to it.s("name"), "lastLine" to it.n("minScore")) } }.orEmpty() }.map { s ->
                val gap = score - s.d("lastLine", score)
                obj("name" to s.s("name"), "type" to s.s("type").ifBlank { "统招" }, "lastLine" to s.s("lastLine").ifBlank { "-" }, "gap" to gap.toInt(),
                    "tier" to when { gap >= total * 0.02 -> "保"; gap >= -total * 0.01 -> "稳"; else -> "冲" })
            }
        val c = counts(rows)
        val advice = listOfNotNull("没有保底学校，建议至少填报 1 所录取线低于预估分的学校".takeIf { c["保"] == 0 }, "冲刺学校过多，录取风险较高".takeIf { c["冲"]!! * 2 > rows.size },
            "预估分低于总分六成，可关注综合高中与职业高中".takeIf { score / total < 0.6 })
        obj("riskLevel" to when { c["保"] == 0 -> "高"; advice.isNotEmpty() -> "中"; else -> "低" }, "counts" to c, "advice" to advice, "rows" to rows, "totalScore" to total, "score" to score)
    }
    post("student/toolkit/gaokao/diagnose") {
        val picked = strings(body.arr("subjects"))
        val colour = body.s("colorVision")
        val rows = objects(body.arr("items")).filter { it.s("school").isNotBlank() }.ifEmpty { fail("请至少填写一个志愿") }.mapIndexed { i, r ->
            val prob = r.d("prob", 50.0).takeIf { !it.isNaN() } ?: 50.0
            val req = r.s("requirement").split('+', '、', ',', ' ').filter { it.isNotBlank() }
            val flags = listOfNotNull("选科要求 ${r.s("requirement")} 不满足".takeIf { req.any { s -> picked.none { it.contains(s) || s.contains(it) } } },
                "该专业可能限制色觉异常".takeIf { colour.isNotBlank() && colour != "normal" && listOf("医", "化学", "生物", "美术").any { r.s("major").contains(it) } },
                "不服从调剂且录取概率不高，有退档风险".takeIf { !r.bool("obeyAdjust", true) && prob < 80 })
            r.pick("school", "major").put("seq", i + 1).put("prob", prob.toInt()).set("flags", flags).put("tier", when { prob >= 80 -> "保"; prob >= 50 -> "稳"; else -> "冲" })
        }
        val c = counts(rows)
        val reach = Math.round(rows.size * 0.2).toInt(); val match = Math.round(rows.size * 0.4).toInt()
        val risks = listOfNotNull(obj("target" to "保底", "text" to "没有录取概率 80% 以上的志愿，存在滑档风险").takeIf { c["保"] == 0 }) +
            rows.filter { it.getJSONArray("flags").length() > 0 }.map { obj("target" to it.s("school"), "text" to strings(it.arr("flags")).joinToString("；")) }
        obj("riskLevel" to when { c["保"] == 0 -> "高"; risks.isNotEmpty() -> "中"; else -> "低" }, "counts" to c, "target" to linkedMapOf("冲" to reach, "稳" to match, "保" to rows.size - reach - match),
            "risks" to risks, "rows" to rows, "majorRiskNote" to if (risks.size > (if (c["保"] == 0) 1 else 0)) "部分专业存在限报条件，请以招生章程为准" else "未发现专业限报风险")
    }
    post("student/toolkit/enroll/assess") { assess(body, false) }
    post("student/toolkit/transfer/assess") { assess(body, true) }
    post("student/toolkit/kg/fee") {
        val months = body.d("months", 10.0).takeIf { it > 0 } ?: 10.0
        val years = body.d("years", 3.0).takeIf { it > 0 } ?: 3.0
        val rows = objects(body.arr("schools")).filter { it.s("name").isNotBlank() }.ifEmpty { fail("请至少填写一所幼儿园") }
            .map { s -> s.s("name") to s.keys().asSequence().filter { it != "name" }.sumOf { k -> s.optDouble(k, 0.0).takeIf { !it.isNaN() } ?: 0.0 } }
        val min = rows.minOf { it.second } * months
        obj("rows" to rows.map { (n, m) -> obj("name" to n, "monthly" to m.toInt(), "semester" to (m * months / 2).toInt(), "year" to (m * months).toInt(), "total" to (m * months * years).toInt(), "diffYear" to (m * months - min).toInt()) })
    }
    post("student/toolkit/kaoyan/site") {
        val school = body.s("schoolProvince")
        val fresh = body.s("status").let { it.contains("fresh", true) || it.contains("应届") }
        val options = listOf(school, body.s("hukouProvince"), body.s("workProvince"), body.s("targetProvince")).filter { it.isNotBlank() }.distinct().map { p ->
            val rule = when {
                p == school && fresh -> "应届生可在就读学校所在省报名"
                p == body.s("hukouProvince") -> "可在户籍所在省报名"
                p == body.s("workProvince") && (body.bool("residencePermit") || body.n("socialMonths") >= 6) -> "持居住证或社保满 6 个月，可在工作地报名"
                else -> null
            }
            obj("province" to p, "ok" to (rule != null), "rule" to (rule ?: "需在该省有学籍、户籍或工作居住证明"), "proof" to if (rule == null) "补充居住证或社保证明" else "",
                "area" to if (strings(tk.getJSONObject("kaoyanAreas").arr("A")).any { p.startsWith(it) }) "A区" else "B区")
        }
        obj("options" to options, "warnings" to listOfNotNull("当前条件下没有可直接报考的考点，请尽快补齐材料".takeIf { options.none { it.bool("ok") } }),
            "materials" to listOf("身份证", "学信网学籍/学历信息", "近期免冠照片", "居住证或社保证明（在工作地报名时）"),
            "calendar" to listOf("9月下旬" to "预报名", "10月" to "正式报名", "11月" to "网上确认", "12月下旬" to "初试").map { obj("time" to it.first, "title" to it.second) })
    }
    post("student/toolkit/kaoyan/difficulty") {
        val applicants = body.d("applicants", 0.0); val admitted = body.d("admitted", 0.0)
        if (!(applicants > 0 && admitted > 0)) fail("请填写报考与录取人数")
        val ratio = applicants / admitted
        val gap = body.d("lastLine", 0.0) - body.d("nationalLine", 0.0)
        val parts = linkedMapOf("报录比" to (if (ratio >= 15) 2 else if (ratio >= 6) 1 else 0), "院校层次" to (mapOf("985" to 2, "211" to 1)[body.s("tier")] ?: 0),
            "自命题" to (if (body.bool("selfExam")) 1 else 0), "复试线高出国家线" to (if (gap >= 40) 1 else 0))
        obj("ratio" to String.format("%.1f", ratio), "stars" to parts.values.sum().coerceIn(1, 5), "parts" to parts, "note" to "复试线高出国家线 ${gap.toInt()} 分")
    }
}

/** Enrolment or transfer standing from the answers, with the city's rule when it is known. */
private fun StandInServer.assess(b: JSONObject, transfer: Boolean): JSONObject {
    val city = cityRow(b.s("city"))
    val reasons = ArrayList<String>(); val risks = ArrayList<String>()
    var points = 0
    fun add(ok: Boolean, p: Int, why: String) { if (ok) { points += p; reasons += why } }
    if (transfer) {
        val scope = b.s("scope")
        add(true, mapOf("sameDistrict" to 3, "crossDistrict" to 2, "crossCity" to 1)[scope] ?: 0, "转学类型：" + (mapOf("sameDistrict" to "同区", "crossDistrict" to "跨区", "crossCity" to "跨市", "crossProvince" to "跨省")[scope] ?: "未选择"))
        add(b.s("reason").isNotBlank(), 1, "转学原因：" + b.s("reason"))
        if (scope == "crossProvince") risks += "跨省转学需两地学籍系统审批，周期较长"
    } else {
        add(b.bool("childHukouInZone"), 2, "儿童户籍在学区内")
        if (!b.bool("childHukouInZone")) risks += "户籍不在学区，需按积分或统筹安排"
        add(b.bool("houseInZone"), 2, "学区内有住房")
        if (b.bool("seatUsed")) { points -= 2; risks += "该房产学位已被占用" }
        add(b.n("hukouMonths") >= 12, 1, "落户满一年")
        add(b.bool("residencePermit") && b.n("socialMonths") >= 12, 1, "居住证 + 社保满一年，可按随迁子女申请")
        add(b.bool("applyPrivate"), 0, "同时报名民办学校（公民同招，超额摇号）")
    }
    val level = when { points >= 4 -> "green"; points >= 2 -> "yellow"; else -> "red" }
    return obj("level" to level, "cityKnown" to (city != null), "reasons" to reasons, "risks" to risks,
        "tierInfo" to obj("name" to mapOf("green" to "第一顺位", "yellow" to "第二顺位", "red" to "统筹安排")[level], "desc" to "按所填条件测算，共计 $points 分"),
        "cityRule" to obj("allocation" to (city?.let { "${it.s("cityName")}：${it.s("admissionMethods")}" } ?: "按户籍与住房对口划片"), "privateRule" to "民办与公办同步报名，超额摇号"),
        "materials" to listOf("户口簿", "房产证或租赁备案", "居住证", "社保缴纳证明") + if (transfer) listOf("原学校学籍证明", "转学申请表") else listOf("出生证明"),
        "timeline" to (if (transfer) listOf("学期末前 1 个月" to "提交转学申请", "2 周内" to "转入学校审核", "开学前" to "学籍系统办理")
        else listOf("4月" to "信息采集", "5月" to "网上报名与审核", "6-7月" to "录取结果公布")).map { obj("time" to it.first, "title" to it.second) })
}
