// Stands in for the app's remote server: study scores, diagnosis and weekly plans, the personal
// knowledge base, interest tests and resumes (with versions, access and downloads). A local
// stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject

private const val DISCLAIMER = "诊断与计划根据你录入的成绩自动生成，仅供参考。"

/** Diagnosis of one exam: each subject's gap to its target, change since the exam before, ordered by gap × room. */
private fun diagnose(u: User, key: String?): JSONObject {
    val exams = u.list("exams")
    val exam = (if (key.isNullOrBlank()) exams.lastOrNull() else exams.lastOrNull { it.optString("examKey") == key }) ?: return obj("examKey" to (key ?: ""), "subjects" to emptyList<Any>(), "disclaimer" to DISCLAIMER)
    val before = exams.getOrNull(exams.indexOf(exam) - 1)
    val subjects = objects(exam.optJSONArray("scores")).map { s ->
        val score = s.optDouble("score"); val full = s.optDouble("fullScore", 100.0)
        val target = if (s.isNull("targetScore")) minOf(full, score + full * 0.1) else s.optDouble("targetScore")
        val gap = (target - score).coerceAtLeast(0.0)
        val rate = score / full
        val prev = before?.let { b -> objects(b.optJSONArray("scores")).firstOrNull { it.optString("subject") == s.optString("subject") } }
        val change = prev?.let { p -> (rate - p.optDouble("score") / p.optDouble("fullScore", 100.0)) }
        val level = when { rate >= 0.9 -> "优秀"; rate >= 0.75 -> "良好"; rate >= 0.6 -> "及格"; else -> "薄弱" }
        obj("subject" to s.opt("subject"), "score" to score, "fullScore" to full, "targetScore" to target, "gap" to gap, "change" to change, "level" to level,
            "priority" to gap * (1 - rate),
            "advice" to when (level) {
                "薄弱" -> "先补基础概念，每天固定练习，整理错题"
                "及格" -> "巩固中档题，减少计算与审题失误"
                "良好" -> "针对失分题型专项训练，冲击目标分"
                else -> "保持手感，适当挑战拔高题"
            })
    }.sortedByDescending { it.optDouble("priority") }
    return obj("examKey" to exam.opt("examKey"), "totalScore" to subjects.sumOf { it.optDouble("score") }, "totalFull" to subjects.sumOf { it.optDouble("fullScore") },
        "subjects" to subjects, "disclaimer" to DISCLAIMER)
}

private fun planView(u: User): JSONObject {
    val plan = u.objs["plan"] ?: return obj("planId" to "", "total" to 0, "finished" to 0, "today" to day(), "days" to emptyList<Any>(), "disclaimer" to DISCLAIMER)
    val tasks = objects(plan.optJSONArray("days")).flatMap { objects(it.optJSONArray("tasks")) }
    return JSONObject(plan.toString()).put("total", tasks.size).put("finished", tasks.count { it.optBoolean("done") }).put("today", day()).put("disclaimer", DISCLAIMER)
}

fun StandInServer.studentRoutes() {
    // ----- study -----
    get("student/study/exams", Auth.USER) {
        u.list("exams").reversed().map { obj("examKey" to it.opt("examKey"), "subjects" to it.getJSONArray("scores").length(), "createTime" to it.opt("createTime")) }
    }
    post("student/study/scores", Auth.USER) {
        val key = b("examKey") ?: throw Fail("请填写考试名称")
        val scores = objects(body.optJSONArray("scores")).filter { it.optString("subject").isNotBlank() && it.optDouble("fullScore", 0.0) > 0 }
        if (scores.isEmpty()) throw Fail("至少录入一科成绩")
        u.list("exams").removeIf { it.optString("examKey") == key }
        u.list("exams").add(obj("examKey" to key, "scores" to scores, "createTime" to now()))
        obj("examKey" to key, "subjects" to scores.size)
    }
    post("student/study/exam/delete", Auth.USER) {
        if (!u.list("exams").removeIf { it.optString("examKey") == b("examKey") }) throw Fail("考试不存在")
        null
    }
    get("student/study/diagnose", Auth.USER) { diagnose(u, q("examKey")) }
    get("student/study/plan", Auth.USER) { planView(u) }
    post("student/study/plan/generate", Auth.USER) {
        val minutes = body.optInt("dailyMinutes", 60).coerceIn(15, 600)
        val subjects = objects(diagnose(u, null).optJSONArray("subjects"))
        if (subjects.isEmpty()) throw Fail("请先录入一次考试成绩")
        val planId = "sp${nextId()}"
        // Seven days from today; each day's minutes go to the two subjects with the most to gain, in turn.
        val days = (0 until 7).map { d ->
            val date = day(d)
            val picks = listOf(subjects[d % subjects.size], subjects[(d + 1) % subjects.size]).distinct()
            val tasks = picks.mapIndexed { i, s ->
                val m = if (picks.size == 1) minutes else if (i == 0) minutes * 3 / 5 else minutes - minutes * 3 / 5
                obj("tid" to "$planId-$date-$i", "index" to i, "key" to "${s.optString("subject")}-$d-$i", "subject" to s.opt("subject"),
                    "title" to if (s.optString("level") == "薄弱") "基础巩固" else "专项提升", "minutes" to m, "desc" to s.opt("advice"), "done" to false)
            }
            obj("date" to date, "minutes" to minutes, "tasks" to tasks)
        }
        u.objs["plan"] = obj("planId" to planId, "dailyMinutes" to minutes, "days" to days, "createTime" to now())
        planView(u)
    }
    post("student/study/checkin", Auth.USER) {
        val plan = u.objs["plan"] ?: throw Fail("本周还没有计划")
        val key = b("taskKey") ?: throw Fail("缺少任务")
        val task = objects(plan.optJSONArray("days")).filter { b("date") == null || it.optString("date") == b("date") || key.startsWith(plan.optString("planId")) }
            .flatMap { objects(it.optJSONArray("tasks")) }.firstOrNull { it.optString("tid") == key || it.optString("key") == key } ?: throw Fail("任务不存在")
        if (task.optString("tid").substringAfter('-').take(10) > day()) throw Fail("不能提前打卡")
        task.put("done", body.optBoolean("done", true))
        planView(u)
    }
    // ----- personal knowledge base -----
    get("knowledge/personal/exists", Auth.USER) { obj("exists" to u.objs.containsKey("kb")) }
    post("knowledge/personal/create", Auth.USER) {
        val created = !u.objs.containsKey("kb")
        u.obj("kb").put("createTime", u.obj("kb").optString("createTime").ifBlank { now() })
        obj("created" to created, "exists" to true)
    }
    get("knowledge/personal/stats", Auth.USER) {
        val notes = u.list("notes")
        obj("total" to notes.size, "categoryCount" to notes.map { it.optString("category") }.distinct().size, "todayCount" to notes.count { it.optString("createTime").startsWith(day()) })
    }
    get("knowledge/personal/list", Auth.USER) { page(u.list("notes").reversed(), qi("pageNum", 1), qi("pageSize", 20)) }
    post("knowledge/personal/add", Auth.USER) {
        val title = b("title") ?: throw Fail("请填写标题")
        val note = obj("id" to nextId(), "title" to title, "content" to b("content").orEmpty(), "category" to (b("category") ?: "个人笔记"), "eventType" to (b("eventType") ?: "note"), "createTime" to now())
        u.obj("kb").put("createTime", u.obj("kb").optString("createTime").ifBlank { now() })
        u.list("notes").add(note)
        note
    }
    get("knowledge/personal/search", Auth.USER) { search(u, q("query").orEmpty()).take(qi("limit", 10)) }
    post("knowledge/personal/advice", Auth.USER) {
        val question = b("question").orEmpty()
        val related = search(u, question).take(3)
        val exam = diagnose(u, null)
        val weak = objects(exam.optJSONArray("subjects")).firstOrNull()
        val text = buildString {
            append(if (u.list("notes").isEmpty()) "你的知识库还是空的，记录几条学习笔记后建议会更贴合你。" else "根据你知识库里的 ${u.list("notes").size} 条记录：")
            related.forEach { append("\n· 「").append(it.optString("title")).append("」：").append(it.optString("content").take(40)) }
            if (weak != null) append("\n最值得先补的是").append(weak.optString("subject")).append("（差距 ").append(weak.optDouble("gap").toInt()).append(" 分），").append(weak.optString("advice")).append("。")
        }
        obj("question" to question, "adviceText" to text, "advice" to text, "references" to related)
    }
    // ----- interest tests (RIASEC) -----
    get("interest/stages") { listOf("primary", "junior", "senior").map { obj("code" to it, "name" to mapOf("primary" to "小学", "junior" to "初中", "senior" to "高中")[it]) } }
    get("interest/types") { table("interestTypes") }
    get("interest/catalog") { obj("types" to table("interestTypes"), "questions" to table("interestQuestions"), "talentCategories" to table("talentCategories")) }
    post("interest/start") {
        val rec = obj("recordId" to "ir${nextId()}", "stage" to b("stage"), "studentId" to b("studentId"), "answers" to JSONObject(), "status" to "started", "startTime" to now())
        table("interestRecords").add(rec)
        obj("recordId" to rec.opt("recordId"), "questions" to table("interestQuestions"), "total" to table("interestQuestions").size)
    }
    post("interest/answer") {
        val rec = table("interestRecords").firstOrNull { it.optString("recordId") == b("recordId") } ?: throw Fail("测评记录不存在")
        rec.getJSONObject("answers").put(b("questionId") ?: throw Fail("缺少题目"), body.opt("answer"))
        obj("answered" to rec.getJSONObject("answers").length())
    }
    post("interest/complete/{recordId}") {
        val rec = table("interestRecords").firstOrNull { it.optString("recordId") == p("recordId") } ?: throw Fail("测评记录不存在")
        rec.put("status", "completed").put("result", interestResult(rec.getJSONObject("answers")))
        rec.getJSONObject("result")
    }
    post("interest/analyze") {
        val result = interestResult(body.optJSONObject("answers") ?: JSONObject())
        table("interestRecords").add(obj("recordId" to "ir${nextId()}", "studentId" to b("studentId"), "stage" to b("stage"), "status" to "completed", "result" to result, "startTime" to now()))
        result
    }
    post("interest/analyze-hobbies") {
        val hobbies = strings(body.optJSONArray("hobbies"))
        if (hobbies.isEmpty()) throw Fail("请至少填写一个爱好")
        val cats = table("talentCategories").filter { c -> hobbies.any { h -> strings(c.optJSONArray("examples")).any { it.contains(h) || h.contains(it) } || c.optString("name").contains(h) } }
        obj("hobbies" to hobbies, "categories" to cats.map { obj("code" to it.opt("code"), "name" to it.opt("name"), "pathway" to it.opt("pathway")) },
            "summary" to if (cats.isEmpty()) "这些爱好暂未对应到特长类别，可以多尝试几类活动" else "你的爱好偏向" + cats.joinToString("、") { it.optString("name") } + "，可以关注相应的特长发展路径")
    }
    get("parent/interest/child/{studentId}") {
        val rec = table("interestRecords").lastOrNull { it.optString("studentId") == p("studentId") && it.has("result") } ?: throw Fail("孩子还没有完成测评")
        obj("studentId" to p("studentId"), "stage" to rec.opt("stage"), "result" to rec.opt("result"), "time" to rec.opt("startTime"))
    }
    resumeRoutes()
}

private fun search(u: User, query: String): List<JSONObject> {
    val words = query.split(' ', '，', ',', '？', '?').filter { it.isNotBlank() }
    if (words.isEmpty()) return emptyList()
    // Whole words first, then single characters shared with the note.
    return u.list("notes").map { n -> n to words.sumOf { w -> (if ((n.optString("title") + n.optString("content")).contains(w)) 10 else 0) + w.count { c -> n.optString("title").contains(c) } } }
        .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
}

private fun StandInServer.interestResult(answers: JSONObject): JSONObject {
    val types = table("interestTypes")
    val qs = table("interestQuestions")
    val scores = types.associate { t -> t.optString("code") to qs.filter { it.optString("type") == t.optString("code") }.sumOf { answers.optDouble(it.optString("id"), 0.0).takeIf { v -> !v.isNaN() } ?: 0.0 } }
    val top = scores.entries.sortedByDescending { it.value }.take(3).filter { it.value > 0 }
    val code = top.joinToString("") { it.key }
    return obj("code" to code, "scores" to scores, "types" to top.map { e -> types.first { it.optString("code") == e.key }.let { obj("code" to e.key, "name" to it.opt("name"), "score" to e.value) } },
        "majors" to top.flatMap { e -> strings(types.first { it.optString("code") == e.key }.optJSONArray("majors")) }.distinct(),
        "summary" to if (top.isEmpty()) "作答不足，无法判断兴趣类型" else "你的兴趣代码是 $code，" + top.joinToString("、") { e -> types.first { it.optString("code") == e.key }.optString("name") } + "特征明显")
}

// ----- resumes -----
private fun StandInServer.resume(u: User, id: String): JSONObject =
    u.list("resumes").firstOrNull { it.optString("resumeId") == id } ?: throw Fail("简历不存在", 404, 404)

/** Guardian consent is needed below senior high (from the stage profile). */
private fun guardian(u: User, r: JSONObject): JSONObject {
    val stage = stageOf(u.obj("profile").optString("currentStage"))
    return obj("required" to (stage == "kg" || stage == "primary" || stage == "junior"), "consented" to r.optBoolean("guardianConsented"), "phone" to r.optString("guardianPhone"))
}

private fun StandInServer.access(u: User, r: JSONObject, tpl: String): JSONObject {
    val t = table("resumeTemplates").firstOrNull { it.optString("key") == tpl } ?: throw Fail("模板不存在")
    val member = memberActive(u)
    val taskId = "${r.optString("resumeId")}@$tpl"
    val month = day().take(7)
    val used = u.list("resumeDownloads").count { it.optString("time").startsWith(month) && it.optString("mode") == "free" }
    val singleUsed = u.list("resumeDownloads").count { it.optString("taskId") == taskId && it.optString("mode") == "single" }
    val single = paidFor(u, "resume_download", taskId)
    val mode = when { member -> "member"; !t.optBoolean("member") && used < 3 -> "free"; single && singleUsed < 3 -> "single"; else -> "none" }
    val g = guardian(u, r)
    val blocked = g.optBoolean("required") && !g.optBoolean("consented")
    return obj("template" to tpl, "mode" to mode, "member" to member, "freeLeft" to (3 - used).coerceAtLeast(0), "singleLeft" to (3 - singleUsed).coerceAtLeast(0),
        "canDownload" to (mode != "none" && !blocked), "canWord" to ((mode == "member" || mode == "single") && !blocked), "needPay" to (mode == "none"),
        "price" to t.optDouble("price"), "taskId" to taskId, "productId" to "resume_download", "guardian" to g,
        "reason" to if (mode == "none" && t.optBoolean("member")) "专业模板需开通会员或单份购买" else if (mode == "none") "本月免费次数已用完" else "")
}

private fun resumeText(r: JSONObject): List<String> {
    val c = r.optJSONObject("content") ?: JSONObject()
    val b = c.optJSONObject("basic") ?: JSONObject()
    return listOf(r.optString("title"), b.keys().asSequence().map { "$it: ${b.optString(it)}" }.joinToString("  "), c.optString("intro")) +
        strings(c.optJSONArray("highlights")).map { "· $it" } +
        listOf("talents", "awards", "experiences").flatMap { k -> objects(c.optJSONArray(k)).map { o -> o.keys().asSequence().map { o.optString(it) }.filter { it.isNotBlank() }.joinToString(" ") } }
}

private fun StandInServer.resumeRoutes() {
    val base = "education/student/resume"
    get("$base/templates", Auth.USER) { table("resumeTemplates").map { JSONObject(it.toString()).put("code", it.opt("key")) } }
    get("$base/my", Auth.USER) {
        u.list("resumes").map { r -> obj("resumeId" to r.opt("resumeId"), "title" to r.opt("title"), "updateTime" to r.opt("updateTime"), "createTime" to r.opt("createTime"), "versionCount" to r.optJSONArray("versions")?.length()) }
    }
    post(base, Auth.USER) {
        val r = obj("resumeId" to "r${nextId()}", "title" to (b("title") ?: "我的简历"), "content" to obj("basic" to obj("phone" to u.phone), "highlights" to emptyList<Any>()),
            "versions" to emptyList<Any>(), "createTime" to now(), "updateTime" to now())
        u.list("resumes").add(r)
        r
    }
    get("$base/{id}", Auth.USER) { val r = resume(u, p("id")); JSONObject(r.toString()).put("guardian", guardian(u, r)).apply { remove("versions") } }
    put("$base/{id}", Auth.USER) {
        val r = resume(u, p("id"))
        val versions = r.getJSONArray("versions")
        versions.put(obj("versionId" to nextId(), "title" to r.opt("title"), "content" to r.opt("content"), "time" to r.opt("updateTime")))
        b("title")?.let { r.put("title", it) }
        val content = body.optJSONObject("content") ?: JSONObject(body.toString()).apply { remove("title") }
        r.put("content", content).put("updateTime", now())
        JSONObject(r.toString()).apply { remove("versions") }
    }
    delete("$base/{id}", Auth.USER) { resume(u, p("id")); u.list("resumes").removeIf { it.optString("resumeId") == p("id") }; null }
    get("$base/{id}/versions", Auth.USER) {
        objects(resume(u, p("id")).optJSONArray("versions")).reversed().map { obj("versionId" to it.opt("versionId"), "title" to it.opt("title"), "time" to it.opt("time")) }
    }
    post("$base/{id}/versions/{versionId}/restore", Auth.USER) {
        val r = resume(u, p("id"))
        val v = objects(r.optJSONArray("versions")).firstOrNull { it.optString("versionId") == p("versionId") } ?: throw Fail("版本不存在")
        r.getJSONArray("versions").put(obj("versionId" to nextId(), "title" to r.opt("title"), "content" to r.opt("content"), "time" to r.opt("updateTime")))
        r.put("title", v.opt("title")).put("content", v.opt("content")).put("updateTime", now())
        JSONObject(r.toString()).apply { remove("versions") }
    }
    get("$base/{id}/preview", Auth.USER) {
        val r = resume(u, p("id"))
        val lines = resumeText(r).filter { it.isNotBlank() }
        val pages = lines.chunked(30)
        val pg = qi("page", 0).coerceIn(0, (pages.size - 1).coerceAtLeast(0))
        obj("template" to (q("template") ?: "classic"), "page" to pg, "pageCount" to pages.size.coerceAtLeast(1), "lines" to pages.getOrElse(pg) { emptyList() }, "text" to pages.getOrElse(pg) { emptyList() }.joinToString("\n"))
    }
    get("$base/{id}/access", Auth.USER) { access(u, resume(u, p("id")), q("template") ?: "classic") }
    post("$base/{id}/polish", Auth.USER) {
        val r = resume(u, p("id"))
        val c = r.optJSONObject("content") ?: JSONObject()
        val highlights = strings(c.optJSONArray("highlights"))
        val tips = buildList {
            if (c.optString("intro").length < 30) add("自我介绍偏短，建议补充性格特点与目标（50-150 字）")
            if (highlights.isEmpty()) add("添加 2-3 条亮点，用数字说明成果")
            highlights.filter { h -> h.none { it.isDigit() } }.forEach { add("「$it」可以加上具体数据或名次") }
            if (objects(c.optJSONArray("awards")).isEmpty()) add("补充获奖经历，按级别从高到低排列")
        }
        obj("suggestions" to tips, "intro" to c.optString("intro").trim().let { if (it.isEmpty()) "" else it.trimEnd('。') + "。" }, "score" to (100 - tips.size * 12).coerceAtLeast(40))
    }
    post("$base/guardian/consent", Auth.USER) {
        val phone = b("phone") ?: throw Fail("请填写监护人手机号")
        if (!checkCode(phone, b("code").orEmpty())) throw Fail("验证码错误或已过期")
        dropCode(phone)
        u.list("resumes").forEach { it.put("guardianConsented", true).put("guardianPhone", phone) }
        obj("consented" to true)
    }
    get("$base/{id}/download", Auth.USER) {
        val r = resume(u, p("id"))
        val tpl = q("template") ?: "classic"
        val a = access(u, r, tpl)
        if (!a.optBoolean("canDownload")) return@get Raw(MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(obj("code" to if (a.getJSONObject("guardian").optBoolean("required") && !a.getJSONObject("guardian").optBoolean("consented")) 451 else 402, "msg" to a.optString("reason").ifBlank { "需要监护人同意" }).toString()))
        val word = q("format") == "word"
        if (word && !a.optBoolean("canWord")) return@get Raw(MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(obj("code" to 402, "msg" to "Word 版需开通会员或单份购买").toString()))
        u.list("resumeDownloads").add(obj("taskId" to a.opt("taskId"), "mode" to a.opt("mode"), "time" to now()))
        val text = resumeText(r).joinToString("\n") + if (a.optString("mode") == "free") "\n由智愿宝生成" else ""
        val name = r.optString("title") + if (word) ".docx" else ".pdf"
        Raw(MockResponse().setHeader("Content-Type", if (word) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/pdf")
            .setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
            .setBody(Buffer().writeUtf8(if (word) text else "%PDF-1.4\n% resume\n$text\n%%EOF\n")))
    }
}
