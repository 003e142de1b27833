// Stands in for the app's remote server: K-12 schools and towns, zhongkao cities, the toolkit
// calculators (enrolment, transfer, fees, zhongkao plan, gaokao diagnosis, kaoyan site and
// difficulty, qualifications) and the K-12 journey report. A local stand-in for runs and tests.
package com.dalrovel.student.stub

import org.json.JSONObject

private val JOURNEY_PRODUCTS = mapOf("kg" to "report_kindergarten", "primary" to "report_youshengxiao", "junior" to "report_xiaoshengchu", "senior" to "report_zhongkao")

private fun Call.schools(): List<JSONObject> = server.table("k12Schools").filter {
    fits(it, "province", server.province(q("province"))?.s("short") ?: q("province")) && fits(it, "city", q("city")) &&
        hits(it, q("district"), "district") && hits(it, q("town"), "town") && forStage(it, q("stage")) &&
        hits(it, q("keyword"), "schoolName", "features", "district")
}

fun StandInServer.cityRow(name: String?): JSONObject? = table("zhongkaoCities").firstOrNull {
    val c = it.s("cityName")
    !name.isNullOrBlank() && (c.contains(name) || name.contains(c.removeSuffix("市")))
}

/** Zhongkao schools of a city with their last admission lines (seeded K-12 lines first, then the city's list). */
private fun StandInServer.zkSchools(city: JSONObject): List<JSONObject> {
    val total = city.n("totalScore", 650)
    return strings(city.arr("keyHighSchools")).mapIndexed { i, n ->
        val k = table("k12Schools").firstOrNull { it.s("schoolName") == n }
        obj("schoolName" to n, "name" to n, "region" to city.opt("cityName"), "minScore" to (k?.n("minScore") ?: Math.round(total * (0.95 - i * 0.03)).toInt()))
    }
}

fun StandInServer.schoolRoutes() {
    get("education/school/list") {
        val rows = schools().sortedByDescending { it.n("overallScore") }.map { s ->
            s.copy().put("id", s.opt("schoolId"))
                .put("abilitySummary", "综合评分 ${s.n("overallScore")}，特色：${s.s("features")}")
                .put("analysisReport", "${s.s("schoolName")}位于${s.s("city")}${s.s("district")}，${s.s("schoolNature")}${s.s("schoolLevel")}学校。")
        }
        page(rows, qi("pageNum", 1), qi("pageSize", 40))
    }
    get("education/school/stats/province") {
        schools().groupingBy { it.s("province") }.eachCount().map { (p, n) -> obj("province" to p, "schoolCount" to n) }
    }
    get("education/school/towns") {
        val rows = schools().groupingBy { it.s("town") }.eachCount().map { (t, n) -> obj("town" to t, "schoolCount" to n) }
        obj("rows" to rows, "total" to rows.size)
    }
    get("education/school/{id}") {
        table("k12Schools").firstOrNull { it.s("schoolId") == p("id") } ?: gone("学校不存在")
    }
    get("zhongkao/cities") {
        val rows = table("zhongkaoCities").map { c -> c.copy().put("name", c.opt("cityName")).put("province", c.opt("provinceName")).set("schools", zkSchools(c)) }
        obj("rows" to rows, "total" to rows.size)
    }
    // ----- journey (K-12 school choice) report: matches are computed now, the full list is paid -----
    post("education/journey/report/generate", U) {
        val stage = stageOf(b("stage")).ifBlank { "primary" }
        val id = "jr${nextId()}"
        val score = b("score")?.toDoubleOrNull()
        val matches = server.table("k12Schools").filter {
            forStage(it, stage) && fits(it, "province", b("province")) && fits(it, "city", b("city"))
        }.map { s ->
            val line = s.n("minScore")
            val fit = if (score != null && line > 0) (score - line).toInt() else null
            obj("schoolName" to s.opt("schoolName"), "schoolId" to s.opt("schoolId"), "district" to s.opt("district"), "overallScore" to s.opt("overallScore"),
                "minScore" to line.takeIf { it > 0 }, "gap" to fit,
                "tier" to when { fit == null -> "参考"; fit >= 15 -> "保"; fit >= 0 -> "稳"; else -> "冲" })
        }.sortedByDescending { it.n("overallScore") }
        val task = obj("taskId" to id, "stage" to stage, "province" to b("province"), "city" to b("city"), "score" to b("score"),
            "productId" to JOURNEY_PRODUCTS[stage], "matches" to matches, "createTime" to now())
        u.list("journeyReports").add(task)
        obj("taskId" to id, "productId" to JOURNEY_PRODUCTS[stage])
    }
    get("education/journey/report/{taskId}", U) {
        val t = u.list("journeyReports").firstOrNull { it.s("taskId") == p("taskId") } ?: gone("报告不存在")
        val paid = paidFor(u, t.s("productId"), t.s("taskId"))
        val all = objects(t.arr("matches"))
        t.copy().put("unlocked", paid).set("matches", if (paid) all else all.take(1)).put("lockedCount", if (paid) 0 else (all.size - 1).coerceAtLeast(0))
    }
    // ----- toolkit -----
    get("student/toolkit/meta") {
        obj("enrollCities" to table("zhongkaoCities").map { it.s("cityName") }, "transferCities" to table("zhongkaoCities").map { it.s("cityName") },
            "zhongkaoCities" to table("zhongkaoCities").map { it.s("cityName") }, "kgTypes" to seed.getJSONObject("toolkit").getJSONObject("kgQualification").keys().asSequence().toList(),
            "kaoboMethods" to seed.getJSONObject("toolkit").getJSONObject("kaoboMethods"))
    }
    get("student/toolkit/kg/qualification") {
        val all = seed.getJSONObject("toolkit").getJSONObject("kgQualification")
        val type = q("type")?.takeIf { all.has(it) } ?: "public"
        all.getJSONObject(type).copy().put("type", type).set("types", all.keys().asSequence().toList())
    }
    get("student/toolkit/kaobo/plan") {
        val tk = seed.getJSONObject("toolkit")
        val method = q("method")?.takeIf { tk.getJSONObject("kaoboPlans").has(it) } ?: "apply"
        val plan = tk.getJSONObject("kaoboPlans").getJSONObject(method)
        val months = plan.n("months")
        plan.copy().put("method", method).put("methodName", tk.getJSONObject("kaoboMethods").opt(method)).put("discipline", q("discipline"))
            .set("timeline", strings(plan.arr("steps")).mapIndexed { i, s -> obj("time" to "第${1 + i * months / plan.getJSONArray("steps").length()}个月", "title" to s, "text" to s) })
    }
    get("student/toolkit/zhongkao/template") {
        val c = cityRow(q("city")) ?: fail("暂未收录该城市")
        val subjects = c.getJSONArray("subjects").let { a -> (0 until a.length()).map { a.getJSONArray(it) } }
        obj("city" to c.opt("cityName"), "template" to obj("totalScore" to c.opt("totalScore"), "examTime" to c.opt("examTime"), "admissionMethods" to c.opt("admissionMethods"),
            "subjects" to subjects.map { obj("name" to it.getString(0), "fullScore" to it.getInt(1)) }), "schools" to zkSchools(c))
    }
    post("student/toolkit/zhongkao/plan") {
        val city = cityRow(b("city"))
        val total = body.d("totalScore", city?.d("totalScore") ?: 0.0).takeIf { it > 0 } ?: fail("请填写中考总分")
        val score = body.d("score", -1.0).takeIf { it >= 0 } ?: fail("请填写预估分数")
        val rows = objects(body.arr("schools")).filter { it.s("name").isNotBlank() }.ifEmpty {
            city?.let { c -> zkSchools(c).map { obj("name" to it.opt("schoolName"), "lastLine" to it.opt("minScore"), "type" to "统招") } } ?: emptyList()
        }.map { s ->
            val line = s.d("lastLine", Double.NaN)
            val gap = if (line.isNaN()) 0.0 else score - line
            obj("name" to s.opt("name"), "type" to s.s("type").ifBlank { "统招" }, "lastLine" to (if (line.isNaN()) "-" else line.toInt()), "gap" to gap.toInt(),
                "tier" to when { gap >= total * 0.02 -> "保"; gap >= -total * 0.01 -> "稳"; else -> "冲" })
        }
        val counts = linkedMapOf("冲" to rows.count { it.s("tier") == "冲" }, "稳" to rows.count { it.s("tier") == "稳" }, "保" to rows.count { it.s("tier") == "保" })
        val advice = buildList {
            if (counts["保"] == 0) add("没有保底学校，建议至少填报 1 所录取线低于预估分的学校")
            if (counts["冲"]!! > rows.size / 2) add("冲刺学校过多，录取风险较高")
            if (score / total < 0.6) add("预估分低于总分六成，建议关注职业高中与综合高中")
        }
        obj("riskLevel" to when { counts["保"] == 0 -> "高"; advice.isNotEmpty() -> "中"; else -> "低" }, "counts" to counts, "advice" to advice, "rows" to rows, "totalScore" to total, "score" to score)
    }
    post("student/toolkit/gaokao/diagnose") {
        val rows = objects(body.arr("rows")).filter { it.s("school").isNotBlank() }
        if (rows.isEmpty()) fail("请至少填写一个志愿")
        val picked = strings(body.arr("subjects"))
        val color = body.s("colorVision")
        val out = rows.mapIndexed { i, r ->
            val prob = r.d("prob", 50.0)
            val flags = buildList {
                val req = r.s("requirement")
                if (req.isNotBlank() && req.split('+', '、', ',', ' ').filter { it.isNotBlank() }.any { s -> picked.none { it.contains(s) || s.contains(it) } }) add("选科要求 $req 不满足")
                if (color.isNotBlank() && color != "normal" && listOf("医", "化学", "生物", "美术").any { r.s("major").contains(it) }) add("该专业可能限制色觉异常")
                if (!r.optBoolean("obeyAdjust", true) && prob < 80) add("不服从调剂且录取概率不高，有退档风险")
            }
            obj("seq" to i + 1, "school" to r.opt("school"), "major" to r.opt("major"), "prob" to prob.toInt(), "flags" to flags,
                "tier" to when { prob >= 80 -> "保"; prob >= 50 -> "稳"; else -> "冲" })
        }
        val counts = linkedMapOf("冲" to out.count { it.s("tier") == "冲" }, "稳" to out.count { it.s("tier") == "稳" }, "保" to out.count { it.s("tier") == "保" })
        val n = out.size
        val target = linkedMapOf("冲" to Math.round(n * 0.2).toInt(), "稳" to Math.round(n * 0.4).toInt(), "保" to (n - Math.round(n * 0.2).toInt() - Math.round(n * 0.4).toInt()))
        val risks = buildList {
            if (counts["保"] == 0) add(obj("target" to "保底", "text" to "没有录取概率 80% 以上的志愿，存在滑档风险"))
            out.filter { it.getJSONArray("flags").length() > 0 }.forEach { add(obj("target" to it.opt("school"), "text" to strings(it.getJSONArray("flags")).joinToString("；"))) }
        }
        obj("riskLevel" to when { counts["保"] == 0 -> "高"; risks.isNotEmpty() -> "中"; else -> "低" }, "counts" to counts, "target" to target, "risks" to risks, "rows" to out,
            "majorRiskNote" to if (out.any { it.getJSONArray("flags").length() > 0 }) "部分专业存在限报条件，请以招生章程为准" else "未发现专业限报风险")
    }
    post("student/toolkit/enroll/assess") { assess(this, transfer = false) }
    post("student/toolkit/transfer/assess") { assess(this, transfer = true) }
    post("student/toolkit/kg/fee") {
        val months = body.d("months", 10.0).takeIf { it > 0 } ?: 10.0
        val years = body.d("years", 3.0).takeIf { it > 0 } ?: 3.0
        val rows = objects(body.arr("schools")).filter { it.s("name").isNotBlank() }.map { s ->
            val monthly = s.keys().asSequence().filter { it != "name" }.sumOf { s.d(it, 0.0).takeIf { v -> !v.isNaN() } ?: 0.0 }
            s.s("name") to monthly
        }
        if (rows.isEmpty()) fail("请至少填写一所幼儿园")
        val minYear = rows.minOf { it.second } * months
        obj("rows" to rows.map { (n, m) ->
            obj("name" to n, "monthly" to m.toInt(), "semester" to (m * months / 2).toInt(), "year" to (m * months).toInt(), "total" to (m * months * years).toInt(), "diffYear" to (m * months - minYear).toInt())
        })
    }
    post("student/toolkit/kaoyan/site") {
        val areas = seed.getJSONObject("toolkit").getJSONObject("kaoyanAreas")
        val status = body.s("status") // "fresh" (应届) or other (往届)
        val candidates = listOf(body.s("schoolProvince"), body.s("hukouProvince"), body.s("workProvince"), body.s("targetProvince")).filter { it.isNotBlank() }.distinct()
        val options = candidates.map { p ->
            val (ok, rule) = when {
                p == body.s("schoolProvince") && status.contains("fresh", true) || p == body.s("schoolProvince") && status.contains("应届") -> true to "应届生可在就读学校所在省报名"
                p == body.s("hukouProvince") -> true to "可在户籍所在省报名"
                p == body.s("workProvince") && (body.optBoolean("residencePermit") || body.n("socialMonths") >= 6) -> true to "持居住证或连续社保满 6 个月，可在工作地报名"
                else -> false to "需在该省有学籍、户籍或工作居住证明"
            }
            obj("province" to p, "ok" to ok, "rule" to rule, "proof" to if (ok) "" else "补充居住证或社保证明", "area" to (if (strings(areas.arr("A")).any { p.startsWith(it) }) "A区" else "B区"))
        }
        obj("options" to options, "warnings" to if (options.none { it.optBoolean("ok") }) listOf("当前条件下没有可直接报考的考点，请尽快补齐材料") else emptyList(),
            "materials" to listOf("身份证", "学信网学籍/学历信息", "近期免冠照片") + (if (options.any { it.s("rule").contains("居住证") }) listOf("居住证或社保缴纳证明") else emptyList()),
            "calendar" to listOf(obj("time" to "9月下旬", "title" to "预报名"), obj("time" to "10月", "title" to "正式报名"), obj("time" to "11月", "title" to "现场/网上确认"), obj("time" to "12月下旬", "title" to "初试")))
    }
    post("student/toolkit/kaoyan/difficulty") {
        val applicants = body.d("applicants", 0.0)
        val admitted = body.d("admitted", 0.0)
        if (applicants <= 0 || admitted <= 0) fail("请填写报考与录取人数")
        val ratio = applicants / admitted
        val lineGap = body.d("lastLine", 0.0) - body.d("nationalLine", 0.0)
        val tierPart = when (body.s("tier")) { "985" -> 2; "211" -> 1; else -> 0 }
        val selfPart = if (body.optBoolean("selfExam")) 1 else 0
        val ratioPart = when { ratio >= 15 -> 2; ratio >= 6 -> 1; else -> 0 }
        val linePart = when { lineGap >= 40 -> 1; else -> 0 }
        obj("ratio" to String.format("%.1f", ratio), "stars" to (ratioPart + tierPart + selfPart + linePart).coerceIn(1, 5),
            "parts" to linkedMapOf("报录比" to ratioPart, "院校层次" to tierPart, "自命题" to selfPart, "复试线高出国家线" to linePart),
            "note" to "复试线高出国家线 ${lineGap.toInt()} 分；报录比 ${String.format("%.1f", ratio)} : 1")
    }
}

/** Enrolment or transfer eligibility from the answers given, with the city's rule when it is known. */
private fun StandInServer.assess(c: Call, transfer: Boolean): JSONObject {
    val b = c.body
    val city = cityRow(b.s("city"))
    val reasons = ArrayList<String>()
    val risks = ArrayList<String>()
    var points = 0
    if (transfer) {
        val scope = b.s("scope")
        points += when (scope) { "sameDistrict" -> 3; "crossDistrict" -> 2; "crossCity" -> 1; else -> 0 }
        reasons += "转学类型：" + mapOf("sameDistrict" to "同区转学", "crossDistrict" to "跨区转学", "crossCity" to "跨市转学", "crossProvince" to "跨省转学").getOrDefault(scope, "未选择")
        if (b.s("reason").isNotBlank()) { points++; reasons += "转学原因：" + b.s("reason") }
        if (scope == "crossProvince") risks += "跨省转学需两地学籍系统审批，周期较长"
    } else {
        if (b.optBoolean("childHukouInZone")) { points += 2; reasons += "儿童户籍在学区内" } else risks += "户籍不在学区，需按积分或统筹安排"
        if (b.optBoolean("houseInZone")) { points += 2; reasons += "学区内有住房" }
        if (b.optBoolean("houseInZone") && b.s("houseOwner").let { it.isNotBlank() && it != "parent" && it != "父母" }) risks += "房产不在父母名下，部分城市不认定"
        if (b.optBoolean("seatUsed")) { points -= 2; risks += "该房产学位已被占用" }
        if (b.n("hukouMonths") >= 12) { points++; reasons += "落户满一年" }
        if (b.optBoolean("residencePermit") && b.n("socialMonths") >= 12) { points++; reasons += "居住证 + 社保满一年，可按随迁子女申请" }
        if (b.optBoolean("applyPrivate")) reasons += "同时报名民办学校（公民同招，摇号录取）"
    }
    val level = when { points >= 4 -> "高"; points >= 2 -> "中"; else -> "低" }
    return obj("level" to level, "cityKnown" to (city != null), "reasons" to reasons, "risks" to risks,
        "tierInfo" to obj("name" to mapOf("高" to "第一顺位", "中" to "第二顺位", "低" to "统筹安排")[level], "desc" to "按所填条件测算，共计 $points 分"),
        "cityRule" to obj("allocation" to (city?.let { "${it.s("cityName")}：${it.s("admissionMethods")}" } ?: "按户籍与住房对口划片"), "privateRule" to "民办学校与公办学校同步报名，超额摇号"),
        "materials" to listOf("户口簿", "出生证明", "房产证或租赁备案", "居住证", "社保缴纳证明").filter { transfer.not() || it != "出生证明" } + (if (transfer) listOf("原学校学籍证明", "转学申请表") else emptyList()),
        "timeline" to if (transfer) listOf(obj("time" to "学期末前 1 个月", "title" to "提交转学申请"), obj("time" to "2 周内", "title" to "转入学校审核"), obj("time" to "开学前", "title" to "学籍系统办理"))
        else listOf(obj("time" to "4月", "title" to "信息采集"), obj("time" to "5月", "title" to "网上报名与审核"), obj("time" to "6-7月", "title" to "录取结果公布")))
}
