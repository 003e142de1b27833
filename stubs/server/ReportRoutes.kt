// Stands in for the app's remote server: gaokao recommendation tasks and graduate-study plans
// (built from the entered scores and preferences, progress advancing on each poll), their
// sections, exports and drafts. A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import org.json.JSONArray
import org.json.JSONObject

private val STEPS = listOf("input" to "接收填报信息", "policy" to "匹配本省填报规则", "knowledge" to "读取个人知识库", "ai" to "AI 生成冲稳保方案", "validate" to "校验方案与录取概率", "report" to "生成完整报告")
private const val MODEL = "DexuebaoAI 1.8"
private const val REGEN_LIMIT = 3
private val TIERS = listOf("reachChoices" to "冲", "matchChoices" to "稳", "safeChoices" to "保")

/** One poll: two more steps done; completed on the third poll. */
private fun progress(task: JSONObject): JSONObject {
    val done = (task.put("polls", task.n("polls") + 1).n("polls") * 2).coerceAtMost(STEPS.size)
    val t0 = task.optLong("startedAt")
    val steps = STEPS.mapIndexed { i, (k, t) ->
        obj("key" to k, "title" to t, "status" to if (i < done) "completed" else if (i == done) "running" else "pending", "detail" to if (i < done) "$t 完成" else "",
            "startedAt" to if (i <= done) t0 + i * 1000 else 0, "finishedAt" to if (i < done) t0 + i * 1000 + 1000 else 0)
    }
    val end = done == STEPS.size
    if (end) task.put("status", "completed")
    return obj("taskId" to task.s("taskId"), "status" to if (end) "completed" else "processing", "progress" to done * 100 / STEPS.size, "steps" to steps,
        "message" to if (end) "报告已生成" else STEPS[done].second, "logs" to steps.take(done).map { obj("time" to now().substring(11), "text" to it.s("detail"), "message" to it.s("detail")) },
        "modelLabel" to MODEL, "elapsedSeconds" to (System.currentTimeMillis() - t0) / 1000, "estimatedTime" to 6)
}

/** Admission probability from the score margin (logistic, 6 points per step). */
private fun probability(margin: Double) = Math.round(100 / (1 + Math.exp(-margin / 6))).toInt().coerceIn(3, 99)

/** Tiers from the score against each school's latest line (raised by the chosen major's popularity), preferring the regions, majors by interests. */
private fun StandInServer.buildRecommendation(p: JSONObject): JSONObject {
    val prov = province(p.s("province").ifBlank { p.s("currentProvince") }) ?: fail("暂不支持该省份")
    val score = p.d("totalScore").takeIf { !it.isNaN() } ?: fail("请填写高考分数")
    val track = p.s("subjectTrack")
    val rank = rankTable(prov.n("id"), null, track)?.let { rankOf(it, score) }
    val regions = strings(p.arr("region")) + strings(p.arr("cities"))
    val interests = strings(p.arr("interests"))
    val choices = scorelines().filter { it.n("provinceId") == prov.n("id") && (track.isBlank() || typeFits(it.s("subjectType"), track)) }
        .groupBy { it.s("universityId") }.values.mapNotNull { l ->
            val line = l.maxByOrNull { it.n("year") }!!
            val u = uni(line.s("universityId"))!!
            val majors = table("majors").filter { it.offers(u.s("universityId")) }
            val m = majors.firstOrNull { m -> interests.any { i -> m.s("majorName").contains(i) || i.contains(m.s("majorCategory")) } } ?: majors.minByOrNull { it.n("heat") }
            val need = line.n("minScore") + (m?.n("heat") ?: 0) / 2
            val margin = score - need
            val tier = when { margin < -15 || margin > 60 -> return@mapNotNull null; margin < 0 -> "冲"; margin < 15 -> "稳"; else -> "保" }
            val near = regions.isEmpty() || regions.any { r -> r.removeSuffix("省").removeSuffix("市").let { u.s("province").contains(it) || u.s("city").contains(it) } }
            u.pick("universityId", "universityName", "features", "tuition", "employmentRate", "averageSalary").put("majorName", m?.s("majorName"))
                .put("location", "${u.s("province")} ${u.s("city")}").put("admissionScore", need).put("minRank", line.n("minRank")).put("year", line.n("year"))
                .put("admissionProbability", "${probability(margin)}%").put("category", tier).put("schoolStrength", u.s("universityLevel")).put("employment", m?.s("careerDirection"))
                .put("campusEnvironment", "${u.s("city")}${u.s("universityNature")}院校").put("inRegion", near)
                .put("reason", "去年最低 $need 分（位次 ${line.n("minRank")}），你的分数${if (margin >= 0) "高出" else "低"} ${Math.abs(margin).toInt()} 分" + if (near) "" else "，不在意向地区")
        }.sortedWith(compareByDescending<JSONObject> { it.bool("inRegion") }.thenByDescending { it.n("admissionScore") })
    fun tier(c: String) = choices.filter { it.s("category") == c }
    fun top3(f: (JSONObject) -> String) = choices.take(3).joinToString("；", transform = f)
    val analysis = obj(
        "scoreAnalysis" to "${prov.s("short")} $track ${score.toInt()} 分" + (rank?.let { "，全省位次约 $it" } ?: "") + "；可冲 ${tier("冲").size} 所、稳 ${tier("稳").size} 所、保 ${tier("保").size} 所。",
        "schoolEnvironment" to top3 { "${it.s("universityName")}：${it.s("campusEnvironment")}" },
        "employmentOutlook" to top3 { "${it.s("majorName")}：就业率 ${it.s("employmentRate")}" },
        "strategyAdvice" to "按 冲 2 / 稳 4 / 保 2 排序，保底志愿至少比分数低 15 分" + if (regions.isEmpty()) "。" else "；意向地区：${regions.joinToString("、")}。",
        "riskAssessment" to if (tier("保").isEmpty()) "没有保底院校，滑档风险高" else "保底充足，风险可控",
        "policyReference" to table("policies").filter { fits(it, "province", prov.s("short")) && forStage(it, "senior") }.joinToString("；") { it.s("title") })
    return obj("recommendations" to obj("summary" to "为你匹配 ${choices.size} 个志愿", "analysis" to analysis, "valueAdds" to listOf("同分考生去向", "专业就业对比"),
        *TIERS.map { (k, c) -> k to tier(c) }.toTypedArray()), "statistics" to obj("totalCount" to choices.size, "modelLabel" to MODEL, "analysisTime" to "6s"),
        "province" to prov.s("short"), "score" to score.toInt(), "rank" to rank)
}

val SECTION_KEYS = listOf("scoreAnalysis", "schoolEnvironment", "employmentOutlook", "compensationOutlook", "industryOutlook", "careerGuidance", "majorCareerPlan", "marketDemandForecast",
    "enrollmentAdvice", "fourYearGrowthPlan", "graduationAdvice", "furtherEducationAdvice", "riskAssessment", "strategyAdvice", "actionChecklist", "parentGuide", "policyReference")

/** Edited sections and regeneration history of a task. */
private fun regen(t: JSONObject): JSONObject = t.o("regen") ?: obj("sections" to JSONObject(), "versions" to JSONObject(), "history" to JSONObject(), "used" to 0).also { t.put("regen", it) }

/** A section's text: edited, else generated (recommend analysis or graduate section). */
private fun section(t: JSONObject, key: String): String = regen(t).getJSONObject("sections").s(key).ifBlank {
    val r = t.getJSONObject("result")
    r.o("recommendations")?.o("analysis")?.s(key).orEmpty().ifBlank { objects(r.arr("sections")).firstOrNull { it.s("key") == key }?.s("content").orEmpty() }
}

/** The result as the buyer may see it: unpaid shows one choice per tier and the score analysis only. */
private fun visibleResult(u: User, t: JSONObject): JSONObject {
    val paid = paidFor(u, "recommend_report", t.s("taskId"))
    val out = t.getJSONObject("result").copy().put("taskId", t.s("taskId")).put("modelLabel", MODEL)
    val rec = out.getJSONObject("recommendations")
    val analysis = rec.getJSONObject("analysis")
    regen(t).getJSONObject("sections").let { s -> s.keys().forEach { analysis.put(it, s.get(it)) } }
    var locked = 0
    if (!paid) {
        TIERS.forEach { (k, _) -> val l = objects(rec.arr(k)); rec.put("${k}Total", l.size).set(k, l.take(1)); locked += (l.size - 1).coerceAtLeast(0) }
        rec.put("analysis", analysis.pick("scoreAnalysis")).put("analysisLocked", true)
    }
    val r = regen(t)
    return out.put("lockedCount", locked).put("analysisLocked", !paid).put("unlocked", paid).put("sectionRegen", obj("limit" to if (paid) REGEN_LIMIT else 0,
        "remaining" to if (paid) REGEN_LIMIT - r.n("used") else 0, "versions" to r.getJSONObject("versions"), "canBackfill" to (paid && SECTION_KEYS.any { analysis.s(it).isBlank() })))
}

private fun task(u: User, list: String, id: String?) = u.list(list).firstOrNull { it.s("taskId") == id } ?: gone("任务不存在")

/** Regenerate / revert one section of a task's report (recommend and graduate). */
private fun StandInServer.sectionRoutes(prefix: String, list: String, allowed: (User, JSONObject) -> Boolean) {
    post("$prefix/section/regenerate", U) {
        val t = task(u, list, b("taskId"))
        if (!allowed(u, t)) fail("解锁报告后可重新生成")
        val key = b("sectionKey") ?: fail("缺少板块")
        val r = regen(t)
        if (r.n("used") >= REGEN_LIMIT) fail("本报告重新生成次数已用完")
        (r.getJSONObject("history").arr(key) ?: JSONArray().also { r.getJSONObject("history").put(key, it) }).put(section(t, key))
        val v = r.getJSONObject("versions").n(key, 1) + 1
        val text = "【第 $v 版】" + (b("instruction")?.let { "按“$it”调整：" } ?: "") + section(t, key).substringAfter("】").substringAfter("调整：").ifBlank { "结合你的信息给出本节建议。" }
        r.getJSONObject("sections").put(key, text); r.getJSONObject("versions").put(key, v); r.put("used", r.n("used") + 1)
        obj("content" to text, "remaining" to REGEN_LIMIT - r.n("used"), "canRevert" to true, "version" to v)
    }
    post("$prefix/section/revert", U) {
        val t = task(u, list, b("taskId"))
        val key = b("sectionKey") ?: fail("缺少板块")
        val r = regen(t)
        val h = r.getJSONObject("history").arr(key)?.takeIf { it.length() > 0 } ?: fail("没有可恢复的版本")
        r.getJSONObject("sections").put(key, h.remove(h.length() - 1))
        r.getJSONObject("versions").put(key, (r.getJSONObject("versions").n(key, 1) - 1).coerceAtLeast(1))
        obj("content" to section(t, key), "remaining" to REGEN_LIMIT - r.n("used"), "canRevert" to (h.length() > 0))
    }
}

private fun gradQuota(u: User): JSONObject {
    val used = u.list("gradTasks").count { it.s("createTime").startsWith(day().take(7)) }
    return obj("unlimited" to memberActive(u), "limit" to 2, "used" to used, "remaining" to if (memberActive(u)) -1 else (2 - used).coerceAtLeast(0))
}

/** A graduate plan: programmes of the target field, tiered by the expected score against the latest retest line. */
private fun StandInServer.buildGraduate(p: JSONObject): JSONObject {
    val field = p.s("targetMajor").ifBlank { p.s("targetField") }.ifBlank { p.s("undergradMajor") }
    val expected = p.s("expectedScore").toDoubleOrNull()
    val cities = strings(p.arr("targetCities")).ifEmpty { p.s("targetCities").split(',', '，').filter { it.isNotBlank() } }
    val choices = table("graduateLines").filter { field.isBlank() || it.s("majorName").contains(field.take(2)) || field.contains(it.s("majorName").take(2)) }
        .groupBy { it.s("schoolName") + it.s("majorName") }.values.map { l ->
            val r = l.maxByOrNull { it.n("year") }!!
            val margin = (expected ?: r.d("total")) - r.d("total")
            val u = uniByName(r.s("schoolName"))
            r.pick("majorName", "degreeType", "year", "examSubjects").put("universityName", r.s("schoolName")).put("retestLine", r.n("total"))
                .put("tier", if (margin < 0) "冲刺" else if (margin < 20) "稳妥" else "保底").put("admissionProbability", "${probability(margin / 2)}%")
                .put("inTargetCity", cities.isEmpty() || cities.any { c -> u != null && (u.s("city").contains(c.removeSuffix("市")) || u.s("province").contains(c)) })
                .put("reason", "${r.n("year")} 年复试线 ${r.n("total")} 分" + (expected?.let { "，预估分${if (margin >= 0) "高出" else "低"} ${Math.abs(margin).toInt()} 分" } ?: ""))
        }.sortedByDescending { it.bool("inTargetCity") }
    val sections = listOf(
        "positioning" to "定位" to "本科 ${p.s("undergradSchool")} ${p.s("undergradMajor")}，GPA ${p.s("gpa").ifBlank { "未填" }}，排名 ${p.s("rank").ifBlank { "未填" }}。",
        "targets" to "目标院校" to choices.joinToString("；") { "${it.s("tier")}：${it.s("universityName")} ${it.s("majorName")}" }.ifBlank { "暂无匹配的目标专业数据，请调整目标专业" },
        "preparation" to "备考安排" to if (p.s("crossMajor") == "是") "跨专业：提前一年补齐专业课，关注是否限制跨考。" else "3-6 月打基础，7-9 月强化，10-12 月冲刺真题。",
        "strengths" to "优势与短板" to listOf("research" to "科研", "competitions" to "竞赛", "publications" to "论文", "internship" to "实习").joinToString("；") { (k, n) -> "$n：" + p.s(k).ifBlank { "暂无" } })
    return obj("summary" to "为你匹配 ${choices.size} 个目标项目", "choices" to choices, "disclaimer" to "规划根据你填写的信息和往年数据生成，仅供参考。",
        "sections" to sections.map { (kt, c) -> obj("key" to kt.first, "title" to kt.second, "content" to c) })
}

fun StandInServer.reportRoutes() {
    fun User.addTask(list: String, id: String, result: JSONObject, title: String) = list(list).add(obj("taskId" to id, "payload" to JSONObject(), "result" to result,
        "status" to "processing", "polls" to 0, "startedAt" to System.currentTimeMillis(), "createTime" to now(), "title" to title))
    for ((kind, list) in listOf("recommend" to "recTasks", "graduate" to "gradTasks")) {
        get("student/$kind/progress/{taskId}", U) { u.list(list).firstOrNull { it.s("taskId") == p("taskId") }?.let { progress(it) } ?: obj("status" to "not_found", "message" to "任务不存在") }
    }
    post("student/recommend/submit", U) {
        val result = buildRecommendation(body)
        val id = "rt${nextId()}"
        u.addTask("recTasks", id, result, "${result.s("province")} ${result.n("score")} 分志愿方案")
        obj("taskId" to id, "message" to "任务已提交")
    }
    get("student/recommend/result/{taskId}", U) {
        val t = task(u, "recTasks", p("taskId"))
        if (t.s("status") != "completed") fail("报告生成中，请稍候")
        visibleResult(u, t)
    }
    get("student/recommend/my", U) {
        val rows = u.list("recTasks").reversed().map { it.pick("taskId", "title", "status", "createTime").put("summary", it.getJSONObject("result").getJSONObject("recommendations").s("summary")) }
        obj("rows" to rows, "total" to rows.size)
    }
    sectionRoutes("student/recommend", "recTasks") { u, t -> paidFor(u, "recommend_report", t.s("taskId")) }
    post("student/recommend/section/backfill", U) {
        val t = task(u, "recTasks", b("taskId"))
        if (!paidFor(u, "recommend_report", t.s("taskId"))) fail("解锁报告后可补全")
        val s = regen(t).getJSONObject("sections")
        val filled = JSONObject()
        SECTION_KEYS.filter { section(t, it).isBlank() }.forEach { k -> "结合你的分数、意向地区与专业兴趣，给出本节建议。".let { s.put(k, it); filled.put(k, obj("content" to it)) } }
        obj("sections" to filled)
    }
    post("student/recommend/export/{format}", U) {
        val t = task(u, "recTasks", q("taskId") ?: b("taskId"))
        if (!paidFor(u, "recommend_report", t.s("taskId"))) fail("解锁报告后可导出")
        val rec = visibleResult(u, t).getJSONObject("recommendations")
        val text = TIERS.flatMap { objects(rec.arr(it.first)) }.joinToString("\n") { "${it.s("category")} ${it.s("universityName")} ${it.s("majorName")} ${it.s("admissionProbability")}" }
        // The file is kept like an upload and fetched by the path (files/{id}/{name}).
        val ext = if (p("format") == "pdf") "pdf" else "docx"
        val id = nextId().toString()
        files[id] = "${t.s("title")}.$ext" to (if (ext == "pdf") "%PDF-1.4\n$text\n%%EOF\n" else text).toByteArray()
        obj("fileName" to files[id]!!.first, "format" to p("format"), "url" to "files/$id/report.$ext")
    }
    // ----- graduate -----
    get("student/graduate/profile", U) { obj("monthlyQuota" to gradQuota(u), "profile" to u.obj("gradProfile")) }
    post("student/graduate/report", U) {
        val quota = gradQuota(u)
        if (!quota.bool("unlimited") && quota.n("remaining") <= 0) fail("本月 2 次免费规划已用完，开通会员可不限次数")
        body.keys().forEach { u.obj("gradProfile").put(it, body.get(it)) }
        val id = "gt${nextId()}"
        u.addTask("gradTasks", id, buildGraduate(body), "考研规划")
        obj("taskId" to id, "id" to id)
    }
    get("student/graduate/result/{taskId}", U) {
        val t = task(u, "gradTasks", p("taskId"))
        if (t.s("status") != "completed") fail("规划生成中，请稍候")
        val r = t.getJSONObject("result").copy()
        objects(r.arr("sections")).forEach { it.put("content", section(t, it.s("key"))).put("canRevert", (regen(t).getJSONObject("history").arr(it.s("key"))?.length() ?: 0) > 0) }
        r.put("taskId", t.s("taskId")).put("regenRemaining", REGEN_LIMIT - regen(t).n("used"))
    }
    get("student/graduate/my", U) { u.list("gradTasks").reversed().map { it.pick("taskId", "title", "status", "createTime").put("summary", it.getJSONObject("result").s("summary")) } }
    sectionRoutes("student/graduate", "gradTasks") { _, _ -> true }
    get("student/graduate/field/samples", U) {
        table("graduateSamples").filter { s -> hits(s, q("field"), "field") && hits(s, q("type"), "type") && q("major").let { it == null || it.contains(s.s("major")) || s.s("major").contains(it) } }
    }
    post("student/graduate/field/samples/{id}/use", U) { (table("graduateSamples").firstOrNull { it.s("id") == p("id") } ?: fail("样例不存在")).let { it.put("useCount", it.n("useCount") + 1) } }
    post("student/graduate/field/assist", U) {
        val field = b("field") ?: fail("缺少字段")
        val text = b("text") ?: b("value") ?: b("content")
        val samples = table("graduateSamples").filter { it.s("field") == field }.map { it.s("content") }
        obj("field" to field, "samples" to samples, "suggestion" to (text?.let { (b("instruction")?.let { i -> "按“$i”：" } ?: "") + it.trimEnd('。') + "。建议补充具体时间、角色与量化成果。" } ?: samples.firstOrNull() ?: "请先写下你的经历"))
    }
    get("student/graduate/drafts", U) { u.list("gradDrafts").reversed() }
    get("student/graduate/drafts/{id}", U) { u.list("gradDrafts").firstOrNull { it.s("id") == p("id") } ?: gone("草稿不存在") }
    post("student/graduate/drafts", U) {
        val id = b("id") ?: "gd${nextId()}"
        u.list("gradDrafts").removeIf { it.s("id") == id }
        body.copy().put("id", id).put("updateTime", System.currentTimeMillis()).also { u.list("gradDrafts").add(it) }
    }
    delete("student/graduate/drafts/{id}", U) { if (!u.list("gradDrafts").removeIf { it.s("id") == p("id") }) fail("草稿不存在"); null }
}
