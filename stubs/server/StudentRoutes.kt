// Stands in for the app's remote server: study scores, diagnosis and weekly plans, the personal
// knowledge base, interest tests and resumes (with versions, access and downloads). A local
// stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject

private const val NOTE = "诊断与计划根据你录入的成绩自动生成，仅供参考。"
private val ADVICE = mapOf("薄弱" to "先补基础概念，每天固定练习，整理错题", "及格" to "巩固中档题，减少审题失误", "良好" to "专项训练失分题型，冲击目标分", "优秀" to "保持手感，适当挑战拔高题")

/** Diagnosis of one exam (the last when no key): each subject's gap to target and change since the exam before, ordered by gap × room. */
private fun diagnose(u: User, key: String?): JSONObject {
    val exams = u.list("exams")
    val exam = exams.lastOrNull { key.isNullOrBlank() || it.s("examKey") == key } ?: return obj("examKey" to key.orEmpty(), "subjects" to emptyList<Any>(), "disclaimer" to NOTE)
    val before = exams.getOrNull(exams.indexOf(exam) - 1)
    val subjects = objects(exam.arr("scores")).map { s ->
        val score = s.d("score"); val full = s.d("fullScore", 100.0); val rate = score / full
        val target = if (s.isNull("targetScore")) minOf(full, score + full * 0.1) else s.d("targetScore")
        val prev = before?.let { b -> objects(b.arr("scores")).firstOrNull { it.s("subject") == s.s("subject") } }
        val level = when { rate >= 0.9 -> "优秀"; rate >= 0.75 -> "良好"; rate >= 0.6 -> "及格"; else -> "薄弱" }
        val gap = (target - score).coerceAtLeast(0.0)
        obj("subject" to s.s("subject"), "score" to score, "fullScore" to full, "targetScore" to target, "gap" to gap, "level" to level, "advice" to ADVICE[level],
            "change" to prev?.let { rate - it.d("score") / it.d("fullScore", 100.0) }, "priority" to gap * (1 - rate))
    }.sortedByDescending { it.d("priority") }
    return obj("examKey" to exam.s("examKey"), "totalScore" to subjects.sumOf { it.d("score") }, "totalFull" to subjects.sumOf { it.d("fullScore") }, "subjects" to subjects, "disclaimer" to NOTE)
}

private fun planView(u: User): JSONObject {
    val plan = u.objs["plan"] ?: return obj("planId" to "", "total" to 0, "finished" to 0, "today" to day(), "days" to emptyList<Any>(), "disclaimer" to NOTE)
    val tasks = objects(plan.arr("days")).flatMap { objects(it.arr("tasks")) }
    return plan.copy().put("total", tasks.size).put("finished", tasks.count { it.bool("done") }).put("today", day()).put("disclaimer", NOTE)
}

/** Notes ranked by the words (and then characters) they share with the query. */
private fun search(u: User, query: String): List<JSONObject> {
    val words = query.split(' ', '，', ',', '？', '?').filter { it.isNotBlank() }
    return u.list("notes").map { n -> n to words.sumOf { w -> (if ((n.s("title") + n.s("content")).contains(w)) 10 else 0) + w.count { n.s("title").contains(it) } } }
        .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
}

/** Likert "1".."5" or "A"/"B"/"C" as 1..5. */
private fun score(v: Any?) = when (v?.toString()) { "A" -> 5.0; "B" -> 3.0; "C" -> 1.0; else -> v?.toString()?.toDoubleOrNull() ?: 0.0 }

/** RIASEC result: answers (question id → answer) summed per type (seed questions), top three; with a narrative from the answers given. */
private fun StandInServer.interestResult(answers: JSONObject?, stage: String?): JSONObject {
    val all = answers?.keys()?.asSequence()?.map { score(answers.opt(it)) }?.toList().orEmpty()
    val top = table("interestTypes").map { t -> t to table("interestQuestions").filter { it.s("type") == t.s("code") }.sumOf { score(answers?.opt(it.s("id"))) } }
        .filter { it.second > 0 }.sortedByDescending { it.second }.take(3)
    val code = top.joinToString("") { it.first.s("code") }
    val mean = if (all.isEmpty()) 0.0 else all.average()
    val names = top.joinToString("、") { it.first.s("name") }
    return obj("code" to code, "hollandCode" to code, "types" to top.map { (t, v) -> t.pick("code", "name").put("score", v) }, "majors" to top.flatMap { strings(it.first.arr("majors")) }.distinct(),
        "summary" to if (top.isEmpty()) "共作答 ${all.size} 题" else "你的兴趣代码是 $code，$names 特征明显", "aiSource" to "stand-in",
        "description" to "共作答 ${all.size} 题，平均认同度 ${"%.1f".format(mean)} / 5" + if (names.isEmpty()) "。" else "，$names 倾向更明显。",
        "growthAdvice" to if (mean >= 3.5) "兴趣广泛，可以挑一两项深入坚持" else "多接触不同类型的活动，找到真正喜欢的方向",
        "parentTips" to "多问孩子做这件事时的感受，少做比较" + if (stageOf(stage) == "senior") "，选科时参考兴趣代码" else "")
}

fun StandInServer.studentRoutes() {
    get("student/study/exams", U) { u.list("exams").reversed().map { it.pick("examKey", "createTime").put("subjects", it.getJSONArray("scores").length()) } }
    post("student/study/scores", U) {
        val key = b("examKey") ?: fail("请填写考试名称")
        val scores = objects(body.arr("scores")).filter { it.s("subject").isNotBlank() && it.d("fullScore", 0.0) > 0 }
        if (scores.isEmpty()) fail("至少录入一科成绩")
        u.list("exams").removeIf { it.s("examKey") == key }
        u.list("exams").add(obj("examKey" to key, "scores" to scores, "createTime" to now()))
        obj("examKey" to key, "subjects" to scores.size)
    }
    post("student/study/exam/delete", U) { if (!u.list("exams").removeIf { it.s("examKey") == b("examKey") }) fail("考试不存在"); null }
    get("student/study/diagnose", U) { diagnose(u, q("examKey")) }
    get("student/study/plan", U) { planView(u) }
    post("student/study/plan/generate", U) {
        val minutes = body.n("dailyMinutes", 60).coerceIn(15, 600)
        val subjects = objects(diagnose(u, null).arr("subjects")).ifEmpty { fail("请先录入一次考试成绩") }
        val id = "sp${nextId()}"
        // Seven days from today; each day goes to the next two subjects in order of need, 3:2.
        u.objs["plan"] = obj("planId" to id, "dailyMinutes" to minutes, "createTime" to now(), "days" to (0 until 7).map { d ->
            val picks = listOf(subjects[d % subjects.size], subjects[(d + 1) % subjects.size]).distinct()
            obj("date" to day(d), "minutes" to minutes, "tasks" to picks.mapIndexed { i, s ->
                obj("tid" to "$id-${day(d)}-$i", "index" to i, "key" to "${s.s("subject")}-$d-$i", "subject" to s.s("subject"), "desc" to s.s("advice"), "done" to false,
                    "title" to if (s.s("level") == "薄弱") "基础巩固" else "专项提升", "minutes" to if (picks.size == 1) minutes else if (i == 0) minutes * 3 / 5 else minutes - minutes * 3 / 5)
            })
        })
        planView(u)
    }
    post("student/study/checkin", U) {
        val plan = u.objs["plan"] ?: fail("本周还没有计划")
        val key = b("taskKey") ?: fail("缺少任务")
        val task = objects(plan.arr("days")).flatMap { objects(it.arr("tasks")) }.firstOrNull { it.s("tid") == key || it.s("key") == key } ?: fail("任务不存在")
        if (task.s("tid").substringAfter('-').take(10) > day()) fail("不能提前打卡")
        task.put("done", body.bool("done", true))
        planView(u)
    }
    // ----- personal knowledge base -----
    get("knowledge/personal/exists", U) { obj("exists" to u.objs.containsKey("kb")) }
    post("knowledge/personal/create", U) { obj("created" to !u.objs.containsKey("kb"), "exists" to true).also { u.obj("kb") } }
    get("knowledge/personal/stats", U) {
        val notes = u.list("notes")
        obj("total" to notes.size, "categoryCount" to notes.map { it.s("category") }.distinct().size, "todayCount" to notes.count { it.s("createTime").startsWith(day()) })
    }
    get("knowledge/personal/list", U) { page(u.list("notes").reversed(), qi("pageNum", 1), qi("pageSize", 20)) }
    post("knowledge/personal/add", U) {
        u.obj("kb")
        obj("id" to nextId(), "title" to (b("title") ?: fail("请填写标题")), "content" to b("content").orEmpty(), "category" to (b("category") ?: "个人笔记"),
            "eventType" to (b("eventType") ?: "note"), "createTime" to now()).also { u.list("notes").add(it) }
    }
    get("knowledge/personal/search", U) { search(u, q("query").orEmpty()).take(qi("limit", 10)) }
    post("knowledge/personal/advice", U) {
        val related = search(u, b("question").orEmpty()).take(3)
        val weak = objects(diagnose(u, null).arr("subjects")).firstOrNull()
        val text = (if (u.list("notes").isEmpty()) "你的知识库还是空的，记录几条笔记后建议会更贴合你。" else "根据你知识库里的 ${u.list("notes").size} 条记录：") +
            related.joinToString("") { "\n· 「${it.s("title")}」：${it.s("content").take(40)}" } +
            (weak?.let { "\n最值得先补的是${it.s("subject")}（差距 ${it.d("gap").toInt()} 分），${it.s("advice")}。" } ?: "")
        obj("question" to b("question"), "adviceText" to text, "advice" to text, "references" to related)
    }
    // ----- interest tests (RIASEC) -----
    get("interest/stages") { listOf("primary" to "小学", "junior" to "初中", "senior" to "高中").map { obj("code" to it.first, "name" to it.second) } }
    get("interest/types") { table("interestTypes") }
    get("interest/catalog") { obj("types" to table("interestTypes"), "questions" to table("interestQuestions"), "talentCategories" to table("talentCategories")) }
    fun record(id: String?) = table("interestRecords").firstOrNull { it.s("recordId") == id } ?: fail("测评记录不存在")
    post("interest/start") {
        val rec = obj("recordId" to "ir${nextId()}", "stage" to b("stage"), "studentId" to b("studentId"), "answers" to JSONObject(), "time" to now()).also { table("interestRecords").add(it) }
        rec.pick("recordId").set("questions", table("interestQuestions"))
    }
    post("interest/answer") { record(b("recordId")).getJSONObject("answers").put(b("questionId") ?: fail("缺少题目"), body.opt("answer")); null }
    post("interest/complete/{recordId}") { record(p("recordId")).let { it.put("result", interestResult(it.o("answers"), it.s("stage"))).getJSONObject("result") } }
    post("interest/analyze") {
        interestResult(body.o("answers"), b("stage")).also { table("interestRecords").add(obj("recordId" to "ir${nextId()}", "studentId" to b("studentId"), "stage" to b("stage"), "result" to it, "time" to now())) }
    }
    post("interest/analyze-hobbies") {
        val hobbies = strings(body.arr("hobbies")).ifEmpty { fail("请至少填写一个爱好") }
        val cats = table("talentCategories").filter { c -> hobbies.any { h -> c.s("name").contains(h) || strings(c.arr("examples")).any { it.contains(h) || h.contains(it) } } }
        obj("hobbies" to hobbies, "categories" to cats.map { it.pick("code", "name", "pathway") },
            "summary" to if (cats.isEmpty()) "这些爱好暂未对应到特长类别" else "你的爱好偏向" + cats.joinToString("、") { it.s("name") })
    }
    get("parent/interest/child/{studentId}") {
        (table("interestRecords").lastOrNull { it.s("studentId") == p("studentId") && it.has("result") } ?: fail("孩子还没有完成测评")).pick("studentId", "stage", "result", "time")
    }
    resumeRoutes()
}

// ----- resumes -----
private fun resume(u: User, id: String) = u.list("resumes").firstOrNull { it.s("resumeId") == id } ?: gone("简历不存在")

/** Guardian consent is needed below senior high (stage profile). */
private fun guardian(u: User, r: JSONObject) = obj("required" to (stageOf(u.obj("profile").s("currentStage")) in listOf("kg", "primary", "junior")),
    "consented" to r.bool("guardianConsented"), "phone" to r.s("guardianPhone"))

/** Download rights for a template: member, free (3 a month, basic templates), single purchase (3 downloads) or none. */
private fun StandInServer.access(u: User, r: JSONObject, tpl: String): JSONObject {
    val t = table("resumeTemplates").firstOrNull { it.s("key") == tpl } ?: fail("模板不存在")
    val task = "${r.s("resumeId")}@$tpl"
    val used = u.list("resumeDownloads").count { it.s("time").startsWith(day().take(7)) && it.s("mode") == "free" }
    val singleUsed = u.list("resumeDownloads").count { it.s("taskId") == task && it.s("mode") == "single" }
    val mode = when { memberActive(u) -> "member"; !t.bool("member") && used < 3 -> "free"; paidFor(u, "resume_download_single", task) && singleUsed < 3 -> "single"; else -> "none" }
    val g = guardian(u, r)
    val ok = !g.bool("required") || g.bool("consented")
    return obj("template" to tpl, "mode" to mode, "member" to memberActive(u), "freeLeft" to (3 - used).coerceAtLeast(0), "singleLeft" to (3 - singleUsed).coerceAtLeast(0),
        "canDownload" to (mode != "none" && ok), "canWord" to (mode in listOf("member", "single") && ok), "needPay" to (mode == "none"), "price" to t.d("price"),
        "taskId" to task, "productId" to "resume_download_single", "guardian" to g, "reason" to if (mode != "none") "" else if (t.bool("member")) "专业模板需开通会员或单份购买" else "本月免费次数已用完")
}

private fun resumeText(r: JSONObject): List<String> {
    val c = r.o("content") ?: JSONObject()
    val b = c.o("basic") ?: JSONObject()
    return (listOf(r.s("title"), b.keys().asSequence().joinToString("  ") { "$it: ${b.s(it)}" }, c.s("intro")) + strings(c.arr("highlights")).map { "· $it" } +
        listOf("talents", "awards", "experiences").flatMap { k -> objects(c.arr(k)).map { o -> o.keys().asSequence().map { o.s(it) }.joinToString(" ").trim() } }).filter { it.isNotBlank() }
}

private fun jsonReply(code: Int, msg: String) = Raw(MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(obj("code" to code, "msg" to msg).toString()))

private fun StandInServer.resumeRoutes() {
    val base = "education/student/resume"
    fun version(r: JSONObject) = r.getJSONArray("versions").put(obj("versionId" to nextId(), "title" to r.s("title"), "content" to r.opt("content"), "time" to r.s("updateTime")))
    fun view(r: JSONObject) = r.copy().apply { remove("versions") }
    get("$base/templates", U) {
        obj("templates" to table("resumeTemplates").map { it.copy().put("code", it.s("key")) },
            "rules" to listOf("基础模板每月免费下载 3 次，PDF 页脚带「由智愿宝生成」", "专业模板需开通会员或单份购买，单份购买 30 天内可下载 3 次", "Word 版仅对会员和单份购买开放"))
    }
    get("$base/my", U) { u.list("resumes").map { it.pick("resumeId", "title", "updateTime", "createTime") } }
    post(base, U) {
        obj("resumeId" to "r${nextId()}", "title" to (b("title") ?: "我的简历"), "content" to obj("basic" to obj("phone" to u.phone)), "versions" to emptyList<Any>(),
            "createTime" to now(), "updateTime" to now()).also { u.list("resumes").add(it) }
    }
    get("$base/{id}", U) { resume(u, p("id")).let { view(it).put("guardian", guardian(u, it)) } }
    put("$base/{id}", U) {
        val r = resume(u, p("id"))
        version(r)
        b("title")?.let { r.put("title", it) }
        view(r.put("content", body.o("content") ?: body.copy().apply { remove("title") }).put("updateTime", now()))
    }
    delete("$base/{id}", U) { u.list("resumes").remove(resume(u, p("id"))); null }
    get("$base/{id}/versions", U) { objects(resume(u, p("id")).arr("versions")).reversed().map { it.pick("versionId", "title", "time") } }
    post("$base/{id}/versions/{versionId}/restore", U) {
        val r = resume(u, p("id"))
        val v = objects(r.arr("versions")).firstOrNull { it.s("versionId") == p("versionId") } ?: fail("版本不存在")
        version(r)
        view(r.put("title", v.s("title")).put("content", v.opt("content")).put("updateTime", now()))
    }
    get("$base/{id}/preview", U) {
        val pages = resumeText(resume(u, p("id"))).chunked(30).ifEmpty { listOf(emptyList()) }
        val pg = qi("page", 0).coerceIn(0, pages.size - 1)
        obj("template" to (q("template") ?: "classic"), "page" to pg, "pageCount" to pages.size, "lines" to pages[pg], "text" to pages[pg].joinToString("\n"))
    }
    get("$base/{id}/access", U) { access(u, resume(u, p("id")), q("template") ?: "classic") }
    post("$base/{id}/polish", U) {
        val c = resume(u, p("id")).o("content") ?: JSONObject()
        val tips = listOfNotNull("自我介绍偏短，建议写到 50-150 字".takeIf { c.s("intro").length < 30 }, "添加 2-3 条亮点，用数字说明成果".takeIf { c.arr("highlights")?.length() ?: 0 == 0 },
            "补充获奖经历，按级别从高到低排列".takeIf { c.arr("awards")?.length() ?: 0 == 0 }) + strings(c.arr("highlights")).filter { h -> h.none { it.isDigit() } }.map { "「$it」可以加上具体数据或名次" }
        obj("suggestions" to tips, "score" to (100 - tips.size * 12).coerceAtLeast(40))
    }
    post("$base/guardian/consent", U) {
        val phone = b("phone") ?: fail("请填写监护人手机号")
        if (!checkCode(phone, b("code").orEmpty())) fail("验证码错误或已过期")
        dropCode(phone)
        u.list("resumes").forEach { it.put("guardianConsented", true).put("guardianPhone", phone) }
        obj("consented" to true)
    }
    get("$base/{id}/download", U) {
        val r = resume(u, p("id"))
        val a = access(u, r, q("template") ?: "classic")
        val word = q("format") == "word"
        if (!a.bool("canDownload")) return@get jsonReply(if (a.getJSONObject("guardian").let { it.bool("required") && !it.bool("consented") }) 451 else 402, a.s("reason").ifBlank { "需要监护人同意" })
        if (word && !a.bool("canWord")) return@get jsonReply(402, "Word 版需开通会员或单份购买")
        u.list("resumeDownloads").add(a.pick("taskId", "mode").put("time", now()))
        val text = resumeText(r).joinToString("\n") + if (a.s("mode") == "free") "\n由智愿宝生成" else ""
        // With format=word the body is the plain resume text served under the Word content type,
        // not a docx package. Otherwise the same text is only wrapped between a %PDF-1.4 header
        // line and an %%EOF line, with none of the objects, cross-reference table or trailer that
        // a real PDF file needs, so PDF readers may refuse to open it.
        Raw(MockResponse().setHeader("Content-Type", if (word) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/pdf")
            .setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(r.s("title") + if (word) ".docx" else ".pdf", "UTF-8").replace("+", "%20"))
            .setBody(Buffer().writeUtf8(if (word) text else "%PDF-1.4\n$text\n%%EOF\n")))
    }
}
