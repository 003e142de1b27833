// Stands in for the app's remote server: gaokao recommendation tasks and graduate-study plans
// (built from the entered scores and preferences, progress advancing on each poll), their
// sections, exports and drafts. A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject

private val STEPS = listOf("input" to "接收填报信息", "policy" to "匹配本省填报规则", "knowledge" to "读取个人知识库", "ai" to "AI 生成冲稳保方案", "validate" to "校验方案与录取概率", "report" to "生成完整报告")
private const val MODEL = "DexuebaoAI 1.8"
private const val REGEN_LIMIT = 3

/** One poll: two more steps done; completed on the third poll. */
private fun progress(task: JSONObject): JSONObject {
    val polls = task.n("polls") + 1
    task.put("polls", polls)
    val done = (polls * 2).coerceAtMost(STEPS.size)
    val started = task.optLong("startedAt")
    val steps = STEPS.mapIndexed { i, (k, t) ->
        obj("key" to k, "title" to t, "status" to when { i < done -> "completed"; i == done -> "running"; else -> "pending" },
            "detail" to if (i < done) "$t 完成" else "", "startedAt" to if (i <= done) started + i * 1000 else 0, "finishedAt" to if (i < done) started + (i + 1) * 1000 else 0)
    }
    val finished = done == STEPS.size
    if (finished) task.put("status", "completed")
    return obj("taskId" to task.opt("taskId"), "status" to if (finished) "completed" else "processing", "progress" to done * 100 / STEPS.size,
        "message" to if (finished) "报告已生成" else STEPS[done].second, "steps" to steps,
        "logs" to steps.filter { it.s("status") == "completed" }.map { obj("time" to now().substring(11), "text" to it.s("detail")) },
        "modelLabel" to MODEL, "elapsedSeconds" to ((System.currentTimeMillis() - started) / 1000).toInt(), "estimatedTime" to 6)
}

/** Admission probability from the score margin (logistic, 6 points per step). */
private fun probability(margin: Double): Int = Math.round(100 / (1 + Math.exp(-margin / 6))).toInt().coerceIn(3, 99)

/** Builds the tiers from the score, the province's latest lines, regions and interests. */
private fun StandInServer.buildRecommendation(p: JSONObject): JSONObject {
    val prov = province(p.s("province").ifBlank { p.s("currentProvince") }) ?: fail("暂不支持该省份")
    val score = p.d("totalScore", Double.NaN).takeIf { !it.isNaN() } ?: fail("请填写高考分数")
    val track = p.s("subjectTrack")
    val t = rankTable(prov.n("id"), null, track)
    val rank = t?.let { rankOf(it, score) }
    val regions = strings(p.arr("region")) + strings(p.arr("cities"))
    val interests = strings(p.arr("interests"))
    val lines = scorelines().filter { it.n("provinceId") == prov.n("id") && (track.isBlank() || typeFits(it.s("subjectType"), track)) }
        .groupBy { it.s("universityId") }.mapNotNull { (_, l) -> l.maxByOrNull { it.n("year") } }
    val choices = lines.mapNotNull { line ->
        val u = uni(line.s("universityId")) ?: return@mapNotNull null
        val majors = table("majors").filter { strings(it.arr("universities")).contains(u.s("universityId")) }
        val m = majors.firstOrNull { m -> interests.any { i -> m.s("majorName").contains(i) || m.s("majorCategory").contains(i) || i.contains(m.s("majorCategory")) } } ?: majors.minByOrNull { it.n("heat") }
        val need = line.n("minScore") + (m?.n("heat") ?: 0) / 2
        val margin = score - need
        val tier = when { margin < -15 || margin > 60 -> null; margin < 0 -> "冲"; margin < 15 -> "稳"; else -> "保" } ?: return@mapNotNull null
        val inRegion = regions.isEmpty() || regions.any { u.s("province").contains(it.removeSuffix("省").removeSuffix("市")) || u.s("city").contains(it.removeSuffix("市")) }
        obj("universityId" to u.opt("universityId"), "universityName" to u.opt("universityName"), "majorName" to m?.opt("majorName"), "location" to "${u.s("province")} ${u.s("city")}",
            "admissionScore" to need, "minRank" to line.opt("minRank"), "year" to line.opt("year"), "admissionProbability" to "${probability(margin)}%", "category" to tier,
            "reason" to "去年最低 $need 分（位次 ${line.n("minRank")}），你的分数${if (margin >= 0) "高出 ${margin.toInt()}" else "低 ${(-margin).toInt()}"} 分" + (if (inRegion) "" else "，不在意向地区"),
            "features" to u.opt("features"), "schoolStrength" to u.opt("universityLevel"), "tuition" to u.opt("tuition"), "employmentRate" to u.opt("employmentRate"),
            "averageSalary" to u.opt("averageSalary"), "employment" to m?.opt("careerDirection"), "campusEnvironment" to "${u.s("city")}${u.s("universityNature")}院校",
            "enrollmentTips" to "关注 ${m?.s("majorName") ?: "专业"} 的选科要求", "inRegion" to inRegion)
    }.sortedWith(compareByDescending<JSONObject> { it.optBoolean("inRegion") }.thenBy { it.n("admissionScore") * -1 })
    fun tier(c: String) = choices.filter { it.s("category") == c }
    val analysis = obj(
        "scoreAnalysis" to "${prov.s("short")} ${track.ifBlank { "" }} ${score.toInt()} 分" + (rank?.let { "，全省位次约 $it" } ?: "") + "；可冲 ${tier("冲").size} 所、稳 ${tier("稳").size} 所、保 ${tier("保").size} 所。",
        "schoolEnvironment" to choices.take(3).joinToString("；") { "${it.s("universityName")}：${it.s("campusEnvironment")}" },
        "employmentOutlook" to choices.take(3).joinToString("；") { "${it.s("majorName")}：就业率 ${it.s("employmentRate")}" },
        "compensationOutlook" to choices.take(3).joinToString("；") { "${it.s("universityName")} 毕业生平均 ${it.s("averageSalary")}" },
        "strategyAdvice" to "按 冲 2 / 稳 4 / 保 2 的比例排序，保底志愿至少比分数低 15 分" + if (regions.isEmpty()) "。" else "，意向地区：${regions.joinToString("、")}。",
        "riskAssessment" to if (tier("保").isEmpty()) "没有保底院校，滑档风险高" else "保底充足，风险可控",
        "policyReference" to table("policies").filter { fits(it, "province", prov.s("short")) && forStage(it, "senior") }.joinToString("；") { it.s("title") },
        "actionChecklist" to "1. 核对选科要求 2. 查看院校招生章程 3. 与家长确认志愿顺序",
        "parentGuide" to "和孩子一起确认城市、专业兴趣与学费预算",
    )
    return obj("recommendations" to obj("reachChoices" to tier("冲"), "matchChoices" to tier("稳"), "safeChoices" to tier("保"), "summary" to "为你匹配 ${choices.size} 个志愿", "analysis" to analysis,
        "valueAdds" to listOf("同分考生去向", "专业就业对比")), "statistics" to obj("totalCount" to choices.size, "modelLabel" to MODEL, "analysisTime" to "6s"),
        "province" to prov.opt("short"), "score" to score.toInt(), "rank" to rank)
}

/** The result as the buyer may see it: unpaid shows one choice per tier and the score analysis only. */
private fun StandInServer.visibleResult(u: User, task: JSONObject): JSONObject {
    val full = task.getJSONObject("result")
    val paid = paidFor(u, "recommend_report", task.s("taskId"))
    val rec = full.getJSONObject("recommendations").copy()
    val out = full.copy().put("taskId", task.opt("taskId")).put("modelLabel", MODEL)
    val regen = task.optJSONObject("regen") ?: obj("versions" to JSONObject(), "history" to JSONObject(), "used" to 0).also { task.put("regen", it) }
    val sections = rec.getJSONObject("analysis")
    task.optJSONObject("sections")?.let { s -> s.keys().forEach { sections.put(it, s.get(it)) } }
    var locked = 0
    if (!paid) {
        for (k in listOf("reachChoices", "matchChoices", "safeChoices")) {
            val list = objects(rec.arr(k))
            rec.put("${k}Total", list.size).set(k, list.take(1))
            locked += (list.size - 1).coerceAtLeast(0)
        }
        rec.put("analysis", sections.pick("scoreAnalysis")).put("analysisLocked", true)
    }
    return out.put("recommendations", rec).put("lockedCount", locked).put("analysisLocked", !paid).put("unlocked", paid)
        .put("sectionRegen", obj("limit" to if (paid) REGEN_LIMIT else 0, "remaining" to if (paid) REGEN_LIMIT - regen.n("used") else 0, "versions" to regen.getJSONObject("versions"),
            "canBackfill" to (paid && SECTION_KEYS.any { sections.s(it).isBlank() })))
}

val SECTION_KEYS = listOf("scoreAnalysis", "schoolEnvironment", "employmentOutlook", "compensationOutlook", "industryOutlook", "careerGuidance", "majorCareerPlan", "marketDemandForecast",
    "enrollmentAdvice", "fourYearGrowthPlan", "graduationAdvice", "furtherEducationAdvice", "riskAssessment", "strategyAdvice", "actionChecklist", "parentGuide", "policyReference")

private fun StandInServer.task(u: User, list: String, id: String): JSONObject =
    u.list(list).firstOrNull { it.s("taskId") == id } ?: gone("任务不存在")

private fun sectionText(task: JSONObject, key: String, instruction: String?, version: Int): String {
    val r = task.getJSONObject("result")
    val base = r.optJSONObject("recommendations")?.optJSONObject("analysis")?.s(key).orEmpty()
        .ifBlank { objects(r.arr("sections")).firstOrNull { it.s("key") == key }?.s("content").orEmpty() }.ifBlank { r.s("summary") }
    return "【第 $version 版】" + (instruction?.let { "按“$it”调整：" } ?: "") + base.ifBlank { "结合你的分数 ${r.s("score")} 与意向，给出本节建议。" }
}

/** Regenerate / revert one section of a task's report (shared by recommend and graduate). */
private fun StandInServer.sectionRoutes(prefix: String, list: String, paidCheck: (User, JSONObject) -> Boolean) {
    post("$prefix/section/regenerate", U) {
        val t = task(u, list, b("taskId") ?: fail("缺少 taskId"))
        if (!paidCheck(u, t)) fail("解锁报告后可重新生成")
        val key = b("sectionKey") ?: fail("缺少板块")
        val regen = t.optJSONObject("regen") ?: obj("versions" to JSONObject(), "history" to JSONObject(), "used" to 0).also { t.put("regen", it) }
        if (regen.n("used") >= REGEN_LIMIT) fail("本报告重新生成次数已用完")
        val sections = t.optJSONObject("sections") ?: JSONObject().also { t.put("sections", it) }
        val hist = regen.getJSONObject("history").arr(key) ?: org.json.JSONArray().also { regen.getJSONObject("history").put(key, it) }
        hist.put(sections.s(key))
        val v = regen.getJSONObject("versions").n(key, 1) + 1
        val content = sectionText(t, key, b("instruction"), v)
        sections.put(key, content)
        regen.getJSONObject("versions").put(key, v)
        regen.put("used", regen.n("used") + 1)
        obj("content" to content, "remaining" to REGEN_LIMIT - regen.n("used"), "canRevert" to true, "version" to v)
    }
    post("$prefix/section/revert", U) {
        val t = task(u, list, b("taskId") ?: fail("缺少 taskId"))
        val key = b("sectionKey") ?: fail("缺少板块")
        val regen = t.optJSONObject("regen") ?: fail("没有可恢复的版本")
        val hist = regen.getJSONObject("history").arr(key)?.takeIf { it.length() > 0 } ?: fail("没有可恢复的版本")
        val prev = hist.remove(hist.length() - 1).toString()
        val sections = t.getJSONObject("sections")
        if (prev.isBlank()) sections.remove(key) else sections.put(key, prev)
        regen.getJSONObject("versions").put(key, (regen.getJSONObject("versions").n(key, 1) - 1).coerceAtLeast(1))
        val content = prev.ifBlank { t.getJSONObject("result").optJSONObject("recommendations")?.optJSONObject("analysis")?.s(key).orEmpty() }
        obj("content" to content, "remaining" to REGEN_LIMIT - regen.n("used"), "canRevert" to (hist.length() > 0))
    }
}

private fun StandInServer.gradQuota(u: User): JSONObject {
    val month = day().take(7)
    val used = u.list("gradTasks").count { it.s("createTime").startsWith(month) }
    val member = memberActive(u)
    return obj("unlimited" to member, "limit" to 2, "used" to used, "remaining" to if (member) -1 else (2 - used).coerceAtLeast(0))
}

/** A graduate plan from the profile: programmes of the target field, tiered by the expected score against last year's line. */
private fun StandInServer.buildGraduate(p: JSONObject): JSONObject {
    val field = p.s("targetMajor").ifBlank { p.s("targetField") }.ifBlank { p.s("undergradMajor") }
    val expected = p.s("expectedScore").toDoubleOrNull()
    val cities = strings(p.arr("targetCities")).ifEmpty { p.s("targetCities").split(',', '，').filter { it.isNotBlank() } }
    val rows = table("graduateLines").filter { field.isBlank() || it.s("majorName").contains(field.take(2)) || field.contains(it.s("majorName").take(2)) }
        .groupBy { it.s("schoolName") + it.s("majorName") }.mapNotNull { (_, l) -> l.maxByOrNull { it.n("year") } }
    val choices = rows.map { r ->
        val margin = (expected ?: r.d("total")) - r.d("total")
        val u = uniByName(r.s("schoolName"))
        val inCity = cities.isEmpty() || cities.any { c -> u?.s("city")?.contains(c.removeSuffix("市")) == true || u?.s("province")?.contains(c) == true }
        obj("tier" to when { margin < 0 -> "冲刺"; margin < 20 -> "稳妥"; else -> "保底" }, "universityName" to r.opt("schoolName"), "majorName" to r.opt("majorName"),
            "degreeType" to r.opt("degreeType"), "retestLine" to r.opt("total"), "year" to r.opt("year"), "admissionProbability" to "${probability(margin / 2)}%",
            "examSubjects" to r.opt("examSubjects"), "inTargetCity" to inCity,
            "reason" to "${r.n("year")} 年复试线 ${r.n("total")} 分" + (expected?.let { "，预估分${if (margin >= 0) "高出" else "低"} ${Math.abs(margin).toInt()} 分" } ?: ""))
    }.sortedByDescending { it.optBoolean("inTargetCity") }
    val crossing = p.s("crossMajor") == "是"
    val sections = listOf(
        "positioning" to ("定位" to "本科 ${p.s("undergradSchool")} ${p.s("undergradMajor")}，GPA ${p.s("gpa").ifBlank { "未填" }}，排名 ${p.s("rank").ifBlank { "未填" }}。"),
        "targets" to ("目标院校" to choices.joinToString("；") { "${it.s("tier")}：${it.s("universityName")} ${it.s("majorName")}" }.ifBlank { "暂无匹配的目标专业数据，请调整目标专业" }),
        "preparation" to ("备考安排" to if (crossing) "跨专业：提前一年补齐专业课基础，关注是否限制跨考。" else "本专业：3-6 月打基础，7-9 月强化，10-12 月冲刺真题。"),
        "strengths" to ("优势与短板" to listOf("research" to "科研", "competitions" to "竞赛", "publications" to "论文", "internship" to "实习").joinToString("；") { (k, n) -> "$n：" + p.s(k).ifBlank { "暂无" } }),
    )
    return obj("summary" to "为你匹配 ${choices.size} 个目标项目", "choices" to choices,
        "sections" to sections.map { (k, v) -> obj("key" to k, "title" to v.first, "content" to v.second, "canRevert" to false) },
        "disclaimer" to "规划根据你填写的信息和往年数据生成，仅供参考。")
}

fun StandInServer.reportRoutes() {
    // ----- gaokao recommendation -----
    post("student/recommend/submit", U) {
        val result = buildRecommendation(body)
        val id = "rt${nextId()}"
        u.list("recTasks").add(obj("taskId" to id, "payload" to body, "result" to result, "status" to "processing", "polls" to 0, "startedAt" to System.currentTimeMillis(), "createTime" to now(),
            "title" to "${result.s("province")} ${result.n("score")} 分志愿方案"))
        obj("taskId" to id, "message" to "任务已提交")
    }
    get("student/recommend/progress/{taskId}", U) {
        val t = u.list("recTasks").firstOrNull { it.s("taskId") == p("taskId") } ?: return@get obj("status" to "not_found", "message" to "任务不存在")
        progress(t)
    }
    get("student/recommend/result/{taskId}", U) {
        val t = task(u, "recTasks", p("taskId"))
        if (t.s("status") != "completed") fail("报告生成中，请稍候")
        visibleResult(u, t)
    }
    get("student/recommend/my", U) {
        val rows = u.list("recTasks").reversed().map { t ->
            obj("taskId" to t.opt("taskId"), "title" to t.opt("title"), "summary" to t.getJSONObject("result").getJSONObject("recommendations").opt("summary"), "status" to t.opt("status"), "createTime" to t.opt("createTime"))
        }
        obj("rows" to rows, "total" to rows.size)
    }
    sectionRoutes("student/recommend", "recTasks") { u, t -> paidFor(u, "recommend_report", t.s("taskId")) }
    post("student/recommend/section/backfill", U) {
        val t = task(u, "recTasks", b("taskId") ?: fail("缺少 taskId"))
        if (!paidFor(u, "recommend_report", t.s("taskId"))) fail("解锁报告后可补全")
        val analysis = t.getJSONObject("result").getJSONObject("recommendations").getJSONObject("analysis")
        val sections = t.optJSONObject("sections") ?: JSONObject().also { t.put("sections", it) }
        val filled = JSONObject()
        SECTION_KEYS.filter { analysis.s(it).isBlank() && sections.s(it).isBlank() }.forEach { k ->
            val text = sectionText(t, k, null, 1)
            sections.put(k, text); filled.put(k, obj("content" to text))
        }
        obj("sections" to filled)
    }
    post("student/recommend/export/{format}", U) {
        val id = q("taskId") ?: b("taskId") ?: fail("缺少 taskId")
        task(u, "recTasks", id)
        if (!paidFor(u, "recommend_report", id)) fail("解锁报告后可导出")
        val fmt = p("format").lowercase()
        obj("url" to "student/recommend/file/$id.$fmt", "fileName" to "志愿方案-$id.$fmt", "format" to fmt)
    }
    get("student/recommend/file/{name}", U) {
        val id = p("name").substringBefore('.')
        val t = task(u, "recTasks", id)
        if (!paidFor(u, "recommend_report", id)) throw Fail("解锁报告后可导出", 403, 403)
        val r = visibleResult(u, t).getJSONObject("recommendations")
        val text = listOf("reachChoices", "matchChoices", "safeChoices").flatMap { objects(r.arr(it)) }.joinToString("\n") { "${it.s("category")} ${it.s("universityName")} ${it.s("majorName")} ${it.s("admissionProbability")}" }
        Raw(MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().writeUtf8("%PDF-1.4\n% ${t.s("title")}\n$text\n%%EOF\n")))
    }
    // ----- graduate -----
    get("student/graduate/profile", U) { obj("monthlyQuota" to gradQuota(u), "profile" to u.obj("gradProfile")) }
    post("student/graduate/report", U) {
        val q = gradQuota(u)
        if (!q.optBoolean("unlimited") && q.n("remaining") <= 0) throw Fail("本月 ${q.n("limit")} 次免费规划已用完，开通会员可不限次数")
        val prof = u.obj("gradProfile")
        body.keys().forEach { prof.put(it, body.get(it)) }
        val id = "gt${nextId()}"
        u.list("gradTasks").add(obj("taskId" to id, "payload" to body, "result" to buildGraduate(body), "status" to "processing", "polls" to 0, "startedAt" to System.currentTimeMillis(), "createTime" to now()))
        obj("taskId" to id, "id" to id)
    }
    get("student/graduate/progress/{taskId}", U) {
        val t = u.list("gradTasks").firstOrNull { it.s("taskId") == p("taskId") } ?: return@get obj("status" to "not_found", "message" to "任务不存在")
        progress(t)
    }
    get("student/graduate/result/{taskId}", U) {
        val t = task(u, "gradTasks", p("taskId"))
        if (t.s("status") != "completed") fail("规划生成中，请稍候")
        val r = t.getJSONObject("result").copy()
        val edited = t.optJSONObject("sections")
        val hist = t.optJSONObject("regen")?.optJSONObject("history")
        objects(r.arr("sections")).forEach { s ->
            val k = s.s("key")
            edited?.s(k)?.takeIf { it.isNotBlank() }?.let { s.put("content", it) }
            s.put("canRevert", (hist?.arr(k)?.length() ?: 0) > 0)
        }
        r.put("taskId", t.opt("taskId")).put("regenRemaining", REGEN_LIMIT - (t.optJSONObject("regen")?.n("used") ?: 0))
    }
    get("student/graduate/my", U) {
        u.list("gradTasks").reversed().map { obj("taskId" to it.opt("taskId"), "status" to it.opt("status"), "createTime" to it.opt("createTime"), "summary" to it.getJSONObject("result").opt("summary")) }
    }
    sectionRoutes("student/graduate", "gradTasks") { _, _ -> true }
    get("student/graduate/field/samples", U) {
        table("graduateSamples").filter { hits(it, q("field"), "field") && hits(it, q("type"), "type") && (q("major") == null || it.s("major").let { m -> q("major")!!.contains(m) || m.contains(q("major")!!) }) }
    }
    post("student/graduate/field/samples/{id}/use", U) {
        val s = table("graduateSamples").firstOrNull { it.s("id") == p("id") } ?: fail("样例不存在")
        s.put("useCount", s.n("useCount") + 1)
    }
    post("student/graduate/field/assist", U) {
        val field = b("field") ?: fail("缺少字段")
        val text = b("text") ?: b("value") ?: b("content") ?: ""
        val samples = table("graduateSamples").filter { it.s("field") == field }.map { it.s("content") }
        obj("field" to field, "suggestion" to (if (text.isBlank()) samples.firstOrNull() ?: "请先写下你的经历，再来润色" else text.trim().trimEnd('。') + "。建议补充具体时间、角色与量化成果。"), "samples" to samples)
    }
    get("student/graduate/drafts", U) { u.list("gradDrafts").reversed() }
    get("student/graduate/drafts/{id}", U) { u.list("gradDrafts").firstOrNull { it.s("id") == p("id") } ?: gone("草稿不存在") }
    post("student/graduate/drafts", U) {
        val id = b("id") ?: "gd${nextId()}"
        u.list("gradDrafts").removeIf { it.s("id") == id }
        val d = body.copy().put("id", id).put("updateTime", now())
        u.list("gradDrafts").add(d)
        d
    }
    delete("student/graduate/drafts/{id}", U) {
        if (!u.list("gradDrafts").removeIf { it.s("id") == p("id") }) fail("草稿不存在")
        null
    }
}
