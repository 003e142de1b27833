// Stands in for the app's remote server: the student's stage profile and personal profile,
// talents and certificates (with trash and restore), talent analysis, certificate recognition,
// regions and the real-name check (ID number format and check digit). A local stand-in for runs
// and tests (see StandInServer).
package com.dalrovel.student.stub

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

private val LEVELS = listOf("interest", "school", "city", "province", "national", "pro")

/** Mainland ID number: 17 digits, a real birth date and the ISO 7064 MOD 11-2 check character. */
fun idNumberValid(id: String): Boolean {
    if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
    if (runCatching { java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE) }.isFailure) return false
    val sum = (0 until 17).sumOf { (id[it] - '0') * intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

private fun live(u: User, name: String) = u.list(name).filter { !it.bool("deleted") }

private fun completeness(u: User): Int {
    val p = u.obj("profile")
    val filled = listOf("currentStage", "displayName", "province", "city", "schoolName", "grade").count { p.s(it).isNotBlank() }
    return (filled + listOf("talents", "certificates").count { live(u, it).isNotEmpty() }) * 100 / 8
}

private fun StandInServer.summary(u: User) = obj("profile" to u.obj("profile").copy().put("stage", u.obj("profile").s("currentStage")).put("completeness", completeness(u)),
    "completeness" to completeness(u), "talents" to live(u, "talents"), "talentCount" to live(u, "talents").size, "certificateCount" to live(u, "certificates").size,
    "talentCatalog" to obj("categories" to table("talentCategories")))

private fun personal(u: User): JSONObject {
    val p = u.obj("personal").copy()
    val r = u.obj("realname")
    if (r.bool("verified")) p.put("realName", r.s("realName"))
    listOf("province" to "province", "city" to "city", "schoolName" to "school", "grade" to "grade").forEach { (from, to) -> if (p.s(to).isBlank()) p.put(to, u.obj("profile").s(from)) }
    return obj("profile" to p.put("realnameVerified", r.bool("verified")).put("phone", u.phone), "realnameVerified" to r.bool("verified"), "realname" to realname(u))
}

private fun realname(u: User): JSONObject {
    val r = u.obj("realname")
    val name = r.s("realName"); val id = r.s("idNo")
    return obj("verified" to r.bool("verified"), "realName" to name.take(1) + "*".repeat((name.length - 1).coerceAtLeast(0)),
        "idNo" to if (id.length == 18) id.take(3) + "*".repeat(11) + id.takeLast(4) else "", "verifyTime" to r.s("time"))
}

/** The certificate read from an upload: "名称：…" lines of a text image stand-in, else the file name. */
private fun StandInServer.readCertificate(file: Pair<String, ByteArray>?): JSONObject {
    val (name, bytes) = file ?: fail("请上传证书图片")
    val text = String(bytes, Charsets.UTF_8)
    val f = text.lines().mapNotNull { l -> l.split(':', '：', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } }.toMap()
    val title = f["证书名称"] ?: f["名称"] ?: name.substringBeforeLast('.').takeIf { it.isNotBlank() && it != "file" } ?: fail("未识别到证书信息，请手动填写")
    val type = when { listOf("竞赛", "奖", "杯").any { title.contains(it) } -> "contest_award"; listOf("等级", "考级", "级").any { title.contains(it) } -> "grading"
        listOf("三好", "优秀", "荣誉").any { title.contains(it) } -> "honor"; else -> "skill" }
    val level = listOf("全国" to "national", "国家" to "national", "省" to "province", "市" to "city").firstOrNull { text.contains(it.first) }?.second ?: "school"
    return obj("name" to title, "issuer" to (f["颁发单位"] ?: f["发证机构"] ?: ""), "certType" to type, "issueDate" to (f["颁发日期"] ?: ""), "certNo" to (f["证书编号"] ?: ""),
        "holderName" to (f["姓名"] ?: ""), "levelScope" to level, "gradeRank" to (f["等级"] ?: f["名次"] ?: ""),
        "gradeRankRequired" to (table("certTypes").firstOrNull { it.s("key") == type }?.bool("gradeRankRequired") ?: false))
}

fun StandInServer.profileRoutes() {
    val base = "student/stage-profile"
    get("$base/summary", U) { summary(u) }
    put("$base/profile", U) { body.keys().forEach { if (it != "userId") u.obj("profile").put(it, body.get(it)) }; summary(u) }
    get("$base/personal", U) { personal(u) }
    post("$base/personal", U) {
        body.keys().forEach { if (it != "realnameVerified") u.obj("personal").put(it, body.get(it)) }
        // The stage profile shares the place, school and grade.
        listOf("province" to "province", "city" to "city", "school" to "schoolName", "grade" to "grade").forEach { (from, to) -> b(from)?.let { u.obj("profile").put(to, it) } }
        personal(u)
    }
    post("$base/personal/avatar", U) {
        val (name, bytes) = parts["file"]?.takeIf { it.second.isNotEmpty() } ?: fail("请选择图片")
        val id = nextId().toString()
        files[id] = name to bytes
        val url = "$baseUrl/files/$id/${java.net.URLEncoder.encode(name.ifBlank { "avatar.jpg" }, "UTF-8")}"
        u.obj("personal").put("avatar", url)
        obj("url" to url, "avatar" to url)
    }
    get("files/{id}/{name}") {
        val (name, bytes) = files[p("id")] ?: gone("文件不存在")
        Raw(MockResponse().setHeader("Content-Type", if (name.endsWith(".png")) "image/png" else "image/jpeg").setBody(Buffer().write(bytes)))
    }
    get("$base/questions", U) {
        // Questions for what the profile still lacks.
        val asks = listOf("currentStage" to "你现在读几年级？", "province" to "你在哪个省份上学？", "city" to "你在哪个城市？", "schoolName" to "你的学校叫什么名字？", "displayName" to "我们怎么称呼你？")
            .filter { u.obj("profile").s(it.first).isBlank() } + listOfNotNull(("talents" to "你有什么兴趣或特长？").takeIf { live(u, "talents").isEmpty() })
        obj("questions" to asks.map { obj("key" to it.first, "question" to it.second) }, "completeness" to completeness(u))
    }
    post("$base/talents", U) {
        val t = obj("id" to "t${nextId()}", "category" to (b("category") ?: "other"), "name" to (b("name") ?: fail("请填写特长名称")), "levelCode" to (b("levelCode") ?: "interest"),
            "stageScope" to b("stageScope"), "targetSpecialty" to body.bool("targetSpecialty"), "createTime" to now())
        u.list("talents").add(t)
        summary(u).put("talent", t)
    }
    // Talents and certificates: soft delete, trash, restore.
    for (kind in listOf("talents", "certificates")) {
        fun Call.find(deleted: Boolean) = u.list(kind).firstOrNull { it.s("id") == p("id") && it.bool("deleted") == deleted } ?: fail(if (deleted) "回收站中没有该记录" else "记录不存在")
        delete("$base/$kind/{id}", U) { find(false).put("deleted", true).put("deleteTime", now()) }
        post("$base/$kind/{id}/restore", U) { find(true).put("deleted", false) }
        get("$base/$kind/trash", U) { obj("list" to u.list(kind).filter { it.bool("deleted") }) }
    }
    get("$base/talent/catalog") { obj("categories" to table("talentCategories"), "levels" to LEVELS, "stage" to q("stage")) }
    get("$base/talent/pathways") { table("talentCategories").map { it.pick("code", "name", "pathway") } }
    post("$base/talent/data/clear", U) {
        if (b("confirm") != "清空") fail("请输入“清空”确认")
        obj("cleared" to u.list("talents").size + u.list("certificates").size).also { u.list("talents").clear(); u.list("certificates").clear() }
    }
    get("$base/talent/analysis", U) {
        val talents = live(u, "talents"); val certs = live(u, "certificates")
        val cats = table("talentCategories")
        fun cat(code: String) = cats.firstOrNull { it.s("code") == code }
        val byCat = talents.groupingBy { it.s("category") }.eachCount()
        val allowed = memberActive(u) || paidFor(u, "talent_deep", null)
        val gaps = listOfNotNull("还没有证书佐证，特长难以被认定".takeIf { certs.isEmpty() }, "还没有记录特长".takeIf { talents.isEmpty() },
            "缺少市级及以上的成绩".takeIf { (talents.map { it.s("levelCode") } + certs.map { it.s("levelScope") }).none { it in LEVELS.drop(2) } })
        val p = u.obj("profile")
        val out = obj("title" to "特长分析", "talentCount" to talents.size, "certificateCount" to certs.size, "byCategory" to byCat, "gaps" to gaps,
            "levelDistribution" to (talents.map { it.s("levelCode") } + certs.map { it.s("levelScope") }).filter { it in LEVELS }.groupingBy { it }.eachCount(),
            "strengths" to byCat.entries.sortedByDescending { it.value }.map { (k, v) -> (cat(k)?.s("name") ?: k) + "：$v 项" },
            "certificateHints" to talents.filter { t -> certs.none { it.s("name").contains(t.s("name")) } }.map { "「${it.s("name")}」可补充考级或比赛证书" },
            "suggestions" to listOfNotNull(byCat.maxByOrNull { it.value }?.let { "继续深耕${cat(it.key)?.s("name") ?: it.key}，争取更高级别比赛" }, "可以再发展一项不同类别的特长".takeIf { talents.size < 2 }),
            "profileBrief" to p.pick("province", "city", "schoolName").put("completeness", completeness(u)),
            "certCoverage" to obj("talentItems" to talents.size, "certificates" to certs.size, "linkedToTalent" to certs.count { c -> talents.any { c.s("name").contains(it.s("name")) } }),
            "pathwayHints" to byCat.keys.mapNotNull { cat(it)?.s("pathway") }, "trainingRhythm" to talents.map { "${it.s("name")}：每周 3 次、每次 1 小时" },
            "materialChecklist" to certs.map { obj("title" to it.s("name"), "ready" to ((it.arr("files")?.length() ?: 0) > 0)) },
            "levelStandardNote" to "级别以证书颁发单位的行政级别为准", "deepAllowed" to allowed, "disclaimer" to "分析根据你填写的特长与证书生成，仅供参考。",
            "deepPreview" to "深度分析包含升学路径匹配、证书缺口与训练计划")
        if (q("deep") != "true") out
        else if (!allowed) out.put("paywall", true).put("paywallMessage", "深度分析需开通会员（包月及以上）")
        else out.put("paywall", false).put("deep", obj("gaps" to gaps, "nextSteps" to gaps.map { "补齐：$it" } + "按月复盘一次特长档案", "certificateCount" to certs.size, "disclaimer" to "仅供参考，以招生简章为准。"))
    }
    // ----- certificates -----
    fun Call.cert() = live(u, "certificates").firstOrNull { it.s("id") == p("id") } ?: fail("证书不存在")
    get("$base/certificates", U) { obj("list" to live(u, "certificates")) }
    post("$base/certificates", U) {
        val name = b("name") ?: fail("请填写证书名称")
        table("certTypes").firstOrNull { it.s("key") == b("certType") } ?: fail("请选择证书类型")
        val id = "c${nextId()}"
        body.copy().put("id", id).put("certId", id).put("name", name).put("createTime", now()).also { u.list("certificates").add(it) }
    }
    put("$base/certificates/{id}", U) { cert().also { c -> body.keys().forEach { if (it != "id" && it != "certId") c.put(it, body.get(it)) } } }
    get("$base/certificates/types") { obj("list" to table("certTypes")) }
    post("$base/certificates/{id}/files", U) {
        val c = cert()
        val (name, bytes) = parts["file"] ?: fail("请选择文件")
        obj("fileId" to nextId(), "fileName" to name, "size" to bytes.size, "uploadTime" to now()).also { (c.arr("files") ?: JSONArray().also { a -> c.put("files", a) }).put(it) }
    }
    post("$base/certificates/recognize", U) { readCertificate(parts["file"]).let { d -> d.copy().put("draft", d) } }
    get("$base/regions") {
        val prov = province(q("province"))
        val schools = table("k12Schools").filter { fits(it, "province", prov?.s("short")) && fits(it, "city", q("city")) }
        val list = when {
            prov == null -> table("provinces").map { it.pick("id").put("name", it.s("short")).put("fullName", it.s("name")) }
            q("city") == null -> (schools.map { it.s("city") } + prov.s("city")).distinct().map { obj("name" to it) }
            else -> schools.map { it.s("district") }.distinct().map { obj("name" to it) }
        }
        obj("list" to list, "level" to if (prov == null) "province" else if (q("city") == null) "city" else "district")
    }
    // ----- real name -----
    get("$base/realname/status", U) { realname(u) }
    post("$base/realname/ocr", U) {
        val side = parts["side"]?.second?.let { String(it, Charsets.UTF_8) } ?: "front"
        val text = String(parts["file"]?.second ?: fail("请上传身份证照片"), Charsets.UTF_8)
        if (side == "back") {
            val m = Regex("(\\d{4}[.\\-]\\d{2}[.\\-]\\d{2})\\s*[-至]\\s*(\\d{4}[.\\-]\\d{2}[.\\-]\\d{2}|长期)").find(text) ?: fail("未识别到有效期限")
            val to = m.groupValues[2]
            return@post obj("side" to side, "validFrom" to m.groupValues[1], "validTo" to to, "expired" to (to != "长期" && to.replace('.', '-') < day()))
        }
        fun after(label: String) = Regex("$label[:：\\s]*(\\S+)").find(text)?.groupValues?.get(1).orEmpty()
        val id = Regex("\\d{17}[\\dXx]").find(text)?.value?.uppercase() ?: fail("未识别到身份证号码")
        obj("side" to side, "realName" to after("姓名"), "idNo" to id, "ethnicity" to after("民族"), "idValid" to idNumberValid(id))
    }
    post("$base/realname/verify", U) {
        val name = b("realName") ?: fail("请填写姓名")
        val id = b("idNo")?.uppercase() ?: fail("请填写身份证号")
        if (!Regex("^[\\u4e00-\\u9fa5·]{2,20}$").matches(name)) fail("姓名格式不正确")
        if (!idNumberValid(id)) fail("身份证号码不正确")
        u.obj("realname").put("verified", true).put("realName", name).put("idNo", id).put("time", now())
        realname(u)
    }
}
