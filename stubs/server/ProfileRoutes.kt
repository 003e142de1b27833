// Stands in for the app's remote server: the student's stage profile, talents and certificates
// (with trash and restore), talent analysis, certificate recognition, regions and the real-name
// check (ID number format and check digit). A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import org.json.JSONObject

private val LEVELS = listOf("interest", "school", "city", "province", "national", "pro")

/** Mainland ID number: 17 digits, a valid birth date and the ISO 7064 MOD 11-2 check character. */
fun idNumberValid(id: String): Boolean {
    if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
    val birth = id.substring(6, 14)
    val ok = runCatching { java.time.LocalDate.parse(birth, java.time.format.DateTimeFormatter.BASIC_ISO_DATE) }.isSuccess
    if (!ok) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

private fun live(u: User, name: String) = u.list(name).filter { !it.optBoolean("deleted") }
private fun trash(u: User, name: String) = u.list(name).filter { it.optBoolean("deleted") }

private fun completeness(u: User): Int {
    val p = u.obj("profile")
    val fields = listOf("currentStage", "displayName", "province", "city", "schoolName", "grade")
    val filled = fields.count { p.s(it).isNotBlank() } + (if (live(u, "talents").isNotEmpty()) 1 else 0) + (if (live(u, "certificates").isNotEmpty()) 1 else 0)
    return filled * 100 / (fields.size + 2)
}

private fun StandInServer.summary(u: User): JSONObject {
    val p = u.obj("profile").copy()
    p.put("stage", p.s("currentStage")).put("completeness", completeness(u))
    return obj("profile" to p, "completeness" to completeness(u), "talents" to live(u, "talents"), "talentCount" to live(u, "talents").size,
        "certificateCount" to live(u, "certificates").size, "talentCatalog" to obj("categories" to table("talentCategories")))
}

/** The certificate read from an upload: "key: value" lines of a text file, else the file name. */
private fun StandInServer.readCertificate(file: Pair<String, ByteArray>?): JSONObject {
    val (name, bytes) = file ?: fail("请上传证书图片")
    val text = String(bytes, Charsets.UTF_8)
    val fields = text.lines().mapNotNull { l -> l.split(':', '：', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } }.toMap()
    val title = fields["证书名称"] ?: fields["名称"] ?: fields["name"] ?: name.substringBeforeLast('.').takeIf { it.isNotBlank() && it != "file" }
        ?: fail("未识别到证书信息，请手动填写")
    val type = when {
        listOf("竞赛", "奖", "杯").any { title.contains(it) } -> "competition"
        listOf("等级", "级考试", "考级").any { title.contains(it) } -> "grading"
        listOf("三好", "优秀", "荣誉").any { title.contains(it) } -> "honor"
        else -> "skill"
    }
    val t = table("certTypes").first { it.s("key") == type }
    val level = when {
        listOf("全国", "国家").any { text.contains(it) } -> "national"
        text.contains("省") -> "province"
        text.contains("市") -> "city"
        else -> "school"
    }
    return obj("name" to title, "issuer" to (fields["颁发单位"] ?: fields["发证机构"] ?: fields["issuer"] ?: ""), "certType" to type, "certTypeLabel" to t.opt("label"),
        "issueDate" to (fields["颁发日期"] ?: fields["日期"] ?: ""), "certNo" to (fields["证书编号"] ?: ""), "holderName" to (fields["姓名"] ?: ""),
        "levelScope" to level, "gradeRank" to (fields["等级"] ?: fields["名次"] ?: ""), "gradeRankRequired" to t.optBoolean("gradeRankRequired"))
}

fun StandInServer.profileRoutes() {
    val base = "student/stage-profile"
    get("$base/summary", U) { summary(u) }
    put("$base/profile", U) {
        val p = u.obj("profile")
        body.keys().forEach { k -> if (k != "userId") p.put(k, body.get(k)) }
        p.put("updateTime", now())
        summary(u)
    }
    get("$base/personal", U) { personal(u) }
    post("$base/personal", U) {
        val p = u.obj("personal")
        body.keys().forEach { k -> if (k != "realnameVerified") p.put(k, body.get(k)) }
        // The stage profile shares the place and school.
        listOf("province" to "province", "city" to "city", "school" to "schoolName", "grade" to "grade").forEach { (from, to) ->
            body.s(from).takeIf { it.isNotBlank() }?.let { u.obj("profile").put(to, it) }
        }
        personal(u)
    }
    post("$base/personal/avatar", U) {
        val (name, bytes) = parts["file"] ?: fail("请选择图片")
        if (bytes.isEmpty()) fail("图片为空")
        val id = nextId()
        files["$id"] = name to bytes
        val url = "$baseUrl/files/$id/${java.net.URLEncoder.encode(name.ifBlank { "avatar.jpg" }, "UTF-8")}"
        u.obj("personal").put("avatar", url)
        obj("url" to url, "avatar" to url)
    }
    get("files/{id}/{name}") {
        val (name, bytes) = files[p("id")] ?: gone("文件不存在")
        Raw(okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", if (name.endsWith(".png")) "image/png" else "image/jpeg").setBody(okio.Buffer().write(bytes)))
    }
    get("$base/questions", U) {
        // Questions for what the profile still lacks.
        val p = u.obj("profile")
        val asks = listOf("currentStage" to "你现在读几年级？", "province" to "你在哪个省份上学？", "city" to "你在哪个城市？", "schoolName" to "你的学校叫什么名字？", "displayName" to "我们怎么称呼你？")
            .filter { p.s(it.first).isBlank() }.map { (k, t) -> obj("key" to k, "question" to t) } +
            (if (live(u, "talents").isEmpty()) listOf(obj("key" to "talents", "question" to "你有什么兴趣或特长？")) else emptyList())
        obj("questions" to asks, "completeness" to completeness(u))
    }
    post("$base/talents", U) {
        val name = b("name") ?: fail("请填写特长名称")
        val t = obj("id" to "t${nextId()}", "category" to (b("category") ?: "other"), "name" to name, "levelCode" to (b("levelCode") ?: "interest"),
            "stageScope" to b("stageScope"), "targetSpecialty" to body.optBoolean("targetSpecialty"), "createTime" to now())
        u.list("talents").add(t)
        summary(u).put("talent", t)
    }
    delete("$base/talents/{id}", U) {
        (live(u, "talents").firstOrNull { it.s("id") == p("id") } ?: fail("特长不存在")).put("deleted", true).put("deleteTime", now())
    }
    get("$base/talents/trash", U) { obj("list" to trash(u, "talents")) }
    post("$base/talents/{id}/restore", U) {
        (trash(u, "talents").firstOrNull { it.s("id") == p("id") } ?: fail("回收站中没有该特长")).put("deleted", false)
    }
    get("$base/talent/catalog") { obj("categories" to table("talentCategories"), "levels" to LEVELS, "stage" to q("stage")) }
    get("$base/talent/pathways") {
        table("talentCategories").map { obj("code" to it.opt("code"), "name" to it.opt("name"), "pathway" to it.opt("pathway"), "stage" to q("stage")) }
    }
    post("$base/talent/data/clear", U) {
        if (b("confirm") != "清空") fail("请输入“清空”确认")
        val n = u.list("talents").size + u.list("certificates").size
        u.list("talents").clear(); u.list("certificates").clear()
        obj("cleared" to n)
    }
    get("$base/talent/analysis", U) {
        val talents = live(u, "talents"); val certs = live(u, "certificates")
        val byCat = talents.groupingBy { it.s("category") }.eachCount()
        val byLevel = (talents.map { it.s("levelCode") } + certs.map { it.s("levelScope") }).filter { it in LEVELS }.groupingBy { it }.eachCount()
        val cats = table("talentCategories")
        val linked = certs.count { c -> talents.any { t -> c.s("name").contains(t.s("name")) } }
        val deepAllowed = memberActive(u) || paidFor(u, "talent_deep", null)
        val top = byCat.maxByOrNull { it.value }?.key
        val strengths = byCat.entries.sortedByDescending { it.value }.map { e -> (cats.firstOrNull { it.s("code") == e.key }?.s("name") ?: e.key) + "：${e.value} 项" }
        val gaps = buildList {
            if (certs.isEmpty()) add("还没有证书佐证，特长难以被认定")
            if (talents.none { it.s("levelCode") in listOf("city", "province", "national", "pro") } && certs.none { it.s("levelScope") in listOf("city", "province", "national") }) add("缺少市级及以上的成绩")
            if (talents.isEmpty()) add("还没有记录特长")
        }
        val out = obj("title" to "特长分析", "talentCount" to talents.size, "certificateCount" to certs.size, "byCategory" to byCat, "levelDistribution" to byLevel,
            "strengths" to strengths, "gaps" to gaps,
            "certificateHints" to talents.filter { t -> certs.none { it.s("name").contains(t.s("name")) } }.map { "「${it.s("name")}」可补充考级或比赛证书" },
            "suggestions" to listOfNotNull(top?.let { "继续深耕${cats.firstOrNull { c -> c.s("code") == it }?.s("name") ?: it}，争取更高级别比赛" }, if (talents.size < 2) "可以再发展一项不同类别的特长" else null),
            "profileBrief" to obj("completeness" to completeness(u), "province" to u.obj("profile").s("province"), "city" to u.obj("profile").s("city"), "schoolName" to u.obj("profile").s("schoolName")),
            "certCoverage" to obj("talentItems" to talents.size, "certificates" to certs.size, "linkedToTalent" to linked),
            "pathwayHints" to byCat.keys.mapNotNull { k -> cats.firstOrNull { it.s("code") == k }?.s("pathway") },
            "trainingRhythm" to talents.map { "${it.s("name")}：每周 3 次、每次 1 小时" },
            "materialChecklist" to certs.map { obj("title" to it.s("name"), "ready" to objects(it.arr("files")).isNotEmpty()) },
            "levelStandardNote" to "级别以证书颁发单位的行政级别为准", "deepAllowed" to deepAllowed, "disclaimer" to "分析根据你填写的特长与证书生成，仅供参考。",
            "deepPreview" to "深度分析包含升学路径匹配、证书缺口与训练计划")
        if (q("deep") == "true") {
            if (!deepAllowed) out.put("paywall", true).put("paywallMessage", "深度分析需开通会员（包月及以上）")
            else out.put("paywall", false).put("deep", obj("gaps" to gaps, "nextSteps" to gaps.map { "补齐：$it" } + "按月复盘一次特长档案", "certificateCount" to certs.size,
                "disclaimer" to "深度分析仅供参考，以招生简章为准。"))
        }
        out
    }
    // ----- certificates -----
    get("$base/certificates", U) { obj("list" to live(u, "certificates")) }
    post("$base/certificates", U) {
        val name = b("name") ?: fail("请填写证书名称")
        val type = table("certTypes").firstOrNull { it.s("key") == b("certType") } ?: fail("请选择证书类型")
        if (type.optBoolean("gradeRankRequired") && b("gradeRank") == null) fail("请填写获奖等级")
        val id = "c${nextId()}"
        val c = body.copy().put("id", id).put("certId", id).put("name", name).put("createTime", now())
        u.list("certificates").add(c)
        c
    }
    put("$base/certificates/{id}", U) {
        val c = live(u, "certificates").firstOrNull { it.s("id") == p("id") } ?: fail("证书不存在")
        body.keys().forEach { if (it != "id" && it != "certId") c.put(it, body.get(it)) }
        c.put("updateTime", now())
    }
    delete("$base/certificates/{id}", U) {
        (live(u, "certificates").firstOrNull { it.s("id") == p("id") } ?: fail("证书不存在")).put("deleted", true).put("deleteTime", now())
    }
    post("$base/certificates/{id}/restore", U) {
        (trash(u, "certificates").firstOrNull { it.s("id") == p("id") } ?: fail("回收站中没有该证书")).put("deleted", false)
    }
    get("$base/certificates/trash", U) { obj("list" to trash(u, "certificates")) }
    get("$base/certificates/types") { obj("list" to table("certTypes")) }
    post("$base/certificates/{id}/files", U) {
        val c = live(u, "certificates").firstOrNull { it.s("id") == p("id") } ?: fail("证书不存在")
        val (name, bytes) = parts["file"] ?: fail("请选择文件")
        val f = obj("fileId" to nextId(), "fileName" to name, "size" to bytes.size, "uploadTime" to now())
        (c.arr("files") ?: org.json.JSONArray().also { c.put("files", it) }).put(f)
        f
    }
    post("$base/certificates/recognize", U) { readCertificate(parts["file"]).let { obj("draft" to it).apply { it.keys().forEach { k -> put(k, it.get(k)) } } } }
    get("$base/regions") {
        val prov = province(q("province"))
        val list = when {
            prov == null -> table("provinces").map { obj("name" to it.opt("short"), "fullName" to it.opt("name"), "id" to it.opt("id")) }
            q("city") == null -> (table("k12Schools").filter { fits(it, "province", prov.s("short")) }.map { it.s("city") } + prov.s("city")).distinct().map { obj("name" to it) }
            else -> table("k12Schools").filter { fits(it, "province", prov.s("short")) && fits(it, "city", q("city")) }.map { it.s("district") }.distinct().map { obj("name" to it) }
        }
        obj("list" to list, "level" to when { prov == null -> "province"; q("city") == null -> "city"; else -> "district" })
    }
    // ----- real name -----
    get("$base/realname/status", U) { realname(u) }
    post("$base/realname/ocr", U) {
        val side = parts["side"]?.second?.let { String(it, Charsets.UTF_8) } ?: "front"
        val (_, bytes) = parts["file"] ?: fail("请上传身份证照片")
        val text = String(bytes, Charsets.UTF_8)
        fun after(label: String) = Regex("$label[:：\\s]*([^\\s\\n]+)").find(text)?.groupValues?.get(1).orEmpty()
        if (side == "back") {
            val m = Regex("(\\d{4}[.\\-]\\d{2}[.\\-]\\d{2})\\s*[-至]\\s*(\\d{4}[.\\-]\\d{2}[.\\-]\\d{2}|长期)").find(text) ?: fail("未识别到有效期限")
            val to = m.groupValues[2]
            val expired = to != "长期" && to.replace('.', '-') < day()
            return@post obj("side" to side, "validFrom" to m.groupValues[1], "validTo" to to, "expired" to expired)
        }
        val id = Regex("\\d{17}[\\dXx]").find(text)?.value ?: fail("未识别到身份证号码")
        obj("side" to side, "realName" to after("姓名"), "idNo" to id.uppercase(), "ethnicity" to after("民族"), "idValid" to idNumberValid(id))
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

private fun personal(u: User): JSONObject {
    val p = u.obj("personal").copy()
    val r = u.obj("realname")
    if (r.optBoolean("verified")) p.put("realName", r.s("realName"))
    listOf("province" to "province", "city" to "city", "schoolName" to "school", "grade" to "grade").forEach { (from, to) ->
        if (p.s(to).isBlank()) u.obj("profile").s(from).takeIf { it.isNotBlank() }?.let { p.put(to, it) }
    }
    p.put("realnameVerified", r.optBoolean("verified")).put("phone", u.phone)
    return obj("profile" to p, "realnameVerified" to r.optBoolean("verified"), "realname" to realname(u))
}

private fun realname(u: User): JSONObject {
    val r = u.obj("realname")
    val id = r.s("idNo")
    return obj("verified" to r.optBoolean("verified"), "realName" to r.s("realName").let { if (it.isEmpty()) "" else it.first() + "*".repeat(it.length - 1) },
        "idNo" to if (id.length == 18) id.take(3) + "*".repeat(11) + id.takeLast(4) else "", "verifyTime" to r.s("time"))
}
