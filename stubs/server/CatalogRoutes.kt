// Stands in for the app's remote server: universities, majors, favourites, gaokao score/rank
// lookups and history, same-score destinations, the discipline catalogue, graduate-exam data,
// policies, guide articles and FAQ. A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import org.json.JSONObject

fun StandInServer.uni(id: String?): JSONObject? = table("universities").firstOrNull { it.optString("universityId") == id }
fun StandInServer.uniByName(name: String?): JSONObject? = table("universities").firstOrNull { it.optString("universityName") == name }
fun StandInServer.major(id: String?): JSONObject? = table("majors").firstOrNull { it.optString("majorId") == id }

/** A province by id, full name or short name ("41", "河南省", "河南"). */
fun StandInServer.province(key: String?): JSONObject? {
    val k = key?.trim().orEmpty()
    if (k.isEmpty()) return null
    return table("provinces").firstOrNull { it.optString("id") == k || it.optString("name") == k || it.optString("short") == k }
        ?: table("provinces").firstOrNull { k.startsWith(it.optString("short")) }
}

/** Seed score lines as objects: universityId, provinceId, year, subjectType, minScore, minRank, batch. */
fun StandInServer.scorelines(): List<JSONObject> = table("_lines").ifEmpty {
    val a = seed.getJSONArray("scorelines")
    (0 until a.length()).map { a.getJSONArray(it) }.forEach { r ->
        val u = uni(r.getString(0))!!
        table("_lines").add(obj(
            "universityId" to r.get(0), "universityName" to u.opt("universityName"), "schoolName" to u.opt("universityName"),
            "provinceId" to r.getInt(1), "province" to province(r.getString(1))?.opt("short"), "year" to r.getInt(2),
            "subjectType" to r.get(3), "minScore" to r.getInt(4), "minRank" to r.getInt(5), "batch" to r.get(6),
            "location" to u.opt("city"), "universityLevel" to u.opt("universityLevel"),
        ))
    }
    table("_lines")
}

/** The rank table for a province, year and subject type (nearest year, first type when not given). */
fun StandInServer.rankTable(provinceId: Int, year: Int?, type: String?): JSONObject? {
    val all = table("rankTables").filter { it.optInt("provinceId") == provinceId }
    val typed = all.filter { type.isNullOrBlank() || typeFits(it.optString("subjectType"), type) }.ifEmpty { all }
    return typed.filter { year == null || it.optInt("year") == year }.ifEmpty { typed }.maxByOrNull { it.optInt("year") }
}

/** "物理类" fits "物理", "physics", "1"; "历史类" fits "历史", "history", "2". */
fun typeFits(type: String, asked: String): Boolean {
    val a = asked.lowercase()
    return type.contains(asked) || asked.contains(type.removeSuffix("类")) ||
        (type.startsWith("物理") && (a == "1" || a.startsWith("phys") || a.contains("理科"))) ||
        (type.startsWith("历史") && (a == "2" || a.startsWith("hist") || a.contains("文科"))) ||
        (type == "综合" && (a == "3" || a.startsWith("comp") || a.contains("不分")))
}

/** Cumulative rank of [score]: linear between the table's points. */
fun rankOf(t: JSONObject, score: Double): Int {
    val pts = t.getJSONArray("points").let { a -> (0 until a.length()).map { a.getJSONArray(it) } }
    for (i in 0 until pts.size - 1) {
        val (s1, r1) = pts[i].getDouble(0) to pts[i].getDouble(1)
        val (s2, r2) = pts[i + 1].getDouble(0) to pts[i + 1].getDouble(1)
        if (score <= s1 && score >= s2) return Math.round(r1 + (s1 - score) / (s1 - s2) * (r2 - r1)).toInt().coerceAtLeast(1)
    }
    return if (score > pts.first().getDouble(0)) 1 else pts.last().getInt(1)
}

/** The score whose rank is [rank] in [t] (inverse of rankOf). */
fun scoreOf(t: JSONObject, rank: Int): Int {
    val pts = t.getJSONArray("points").let { a -> (0 until a.length()).map { a.getJSONArray(it) } }
    for (i in 0 until pts.size - 1) {
        val (s1, r1) = pts[i].getDouble(0) to pts[i].getDouble(1)
        val (s2, r2) = pts[i + 1].getDouble(0) to pts[i + 1].getDouble(1)
        if (rank >= r1 && rank <= r2) return Math.round(s1 - (rank - r1) / (r2 - r1) * (s1 - s2)).toInt()
    }
    return pts.last().getInt(0)
}

private fun Call.any(vararg names: String): String? = names.firstNotNullOfOrNull { q(it) }

fun StandInServer.catalogRoutes() {
    // ----- universities -----
    get("student/university/list") {
        val kw = any("keyword", "name")
        val rows = table("universities").filter {
            hits(it, kw, "universityName", "city", "features") && fits(it, "province", province(q("province"))?.optString("short") ?: q("province")) &&
                (q("type") == null || it.optString("universityNature") == q("type") || it.optString("universityType") == q("type")) &&
                (q("level") == null || it.optString("universityLevel") == q("level"))
        }.map { JSONObject(it.toString()).apply { put("id", opt("universityId")); remove("base") } }
        page(rows, qi("pageNum", 1), qi("pageSize", 20))
    }
    get("student/university/{id}") {
        val u = uni(p("id")) ?: uniByName(p("id")) ?: throw Fail("院校不存在", 404, 404)
        val id = u.optString("universityId")
        JSONObject(u.toString()).apply {
            remove("base")
            put("id", id)
            put("basicInfo", obj("universityName" to u.opt("universityName"), "province" to u.opt("province"), "city" to u.opt("city")))
            set("majors", table("majors").filter { m -> strings(m.optJSONArray("universities")).contains(id) }
                .map { obj("majorId" to it.opt("majorId"), "majorName" to it.opt("majorName"), "majorCategory" to it.opt("majorCategory")) })
            set("scorelines", scorelines().filter { it.optString("universityId") == id })
            put("favorited", user?.list("favorites")?.any { it.optString("universityId") == id } ?: false)
        }
    }
    post("student/university/favorite", Auth.USER) {
        val id = b("universityId") ?: throw Fail("缺少 universityId")
        val x = uni(id)
        val favs = u.list("favorites")
        favs.firstOrNull { it.optString("universityId") == id } ?: obj(
            "id" to id, "universityId" to id, "universityName" to (x?.opt("universityName") ?: b("universityName")),
            "province" to x?.opt("province"), "city" to x?.opt("city"), "universityLevel" to x?.opt("universityLevel"), "createTime" to now(),
        ).also { favs.add(it) }
    }
    delete("student/university/favorite/{id}", Auth.USER) {
        val removed = u.list("favorites").removeIf { it.optString("universityId") == p("id") || it.optString("id") == p("id") }
        if (!removed) throw Fail("未收藏该院校")
        obj("removed" to true, "universityId" to p("id"))
    }
    get("student/university/favorites", Auth.USER) { obj("rows" to u.list("favorites"), "total" to u.list("favorites").size) }
    post("student/university/favorites/to-volunteer", Auth.USER) {
        val ids = strings(body.optJSONArray("universityIds")).ifEmpty { u.list("favorites").map { it.optString("universityId") } }
        if (ids.isEmpty()) throw Fail("还没有关注的院校")
        val prov = province(b("province"))
        val items = ids.mapIndexedNotNull { i, id ->
            val x = uni(id) ?: return@mapIndexedNotNull null
            val line = scorelines().filter { it.optString("universityId") == id && (prov == null || it.optInt("provinceId") == prov.optInt("id")) }.maxByOrNull { it.optInt("year") }
            obj("order" to i + 1, "universityId" to id, "universityName" to x.opt("universityName"), "minScore" to line?.opt("minScore"), "minRank" to line?.opt("minRank"))
        }.sortedByDescending { it.optInt("minScore") }
        val draft = obj("draftId" to "vd${nextId()}", "items" to items, "count" to items.size, "createTime" to now())
        u.list("volunteerDrafts").add(draft)
        draft
    }
    // ----- majors -----
    get("student/major/list") {
        val rows = table("majors").filter { hits(it, q("majorName"), "majorName", "majorCode") && hits(it, q("majorCategory"), "majorCategory") }
            .map { JSONObject(it.toString()).apply { put("id", opt("majorId")); remove("heat") } }
        page(rows, qi("pageNum", 1), qi("pageSize", 20))
    }
    get("student/major/{id}") {
        val m = major(p("id")) ?: table("majors").firstOrNull { it.optString("majorName") == p("id") } ?: throw Fail("专业不存在", 404, 404)
        JSONObject(m.toString()).apply {
            remove("heat")
            put("id", m.opt("majorId"))
            put("universities", strings(m.optJSONArray("universities")).mapNotNull { uni(it) }
                .map { obj("universityId" to it.opt("universityId"), "universityName" to it.opt("universityName"), "province" to it.opt("province")) })
        }
    }
    // ----- gaokao score and rank -----
    get("student/gaokao/score-rank/lookup") {
        val prov = province(q("province")) ?: throw Fail("暂不支持该省份")
        val score = q("score")?.toDoubleOrNull() ?: throw Fail("请输入分数")
        val t = rankTable(prov.optInt("id"), q("year")?.toIntOrNull(), any("subjectType", "subjectTrack")) ?: throw Fail("暂无该省一分一段数据")
        val rank = rankOf(t, score)
        val lines = scorelines().filter { it.optInt("provinceId") == prov.optInt("id") && it.optInt("year") == t.optInt("year") && it.optInt("minScore") <= score }
        obj("province" to prov.opt("short"), "year" to t.opt("year"), "subjectType" to t.opt("subjectType"), "score" to score.toInt(),
            "rank" to rank, "rankRange" to obj("from" to rankOf(t, score + 1) + 1, "to" to rank),
            "sameScoreCount" to (rank - rankOf(t, score + 1)).coerceAtLeast(1), "reachableCount" to lines.size,
            "detailInfo" to obj("maxScore" to prov.opt("maxScore"), "examMode" to prov.opt("mode")))
    }
    get("student/gaokao/score-rank/equivalent") {
        val prov = province(q("province")) ?: throw Fail("暂不支持该省份")
        val score = q("score")?.toDoubleOrNull() ?: throw Fail("请输入分数")
        val type = q("subjectType")
        val from = rankTable(prov.optInt("id"), q("fromYear")?.toIntOrNull(), type) ?: throw Fail("暂无该省一分一段数据")
        val rank = rankOf(from, score)
        val years = table("rankTables").filter { it.optInt("provinceId") == prov.optInt("id") && typeFits(it.optString("subjectType"), from.optString("subjectType")) }
            .map { it.optInt("year") }.filter { y -> q("toYear")?.toIntOrNull()?.let { y <= it } ?: true }.sortedDescending()
        val eq = years.mapNotNull { y -> rankTable(prov.optInt("id"), y, from.optString("subjectType"))?.let { obj("year" to y, "score" to scoreOf(it, rank), "rank" to rank) } }
        obj("province" to prov.opt("short"), "subjectType" to from.opt("subjectType"), "fromYear" to from.opt("year"), "score" to score.toInt(), "rank" to rank,
            "toYear" to (q("toYear") ?: eq.firstOrNull()?.opt("year")), "equivalentScore" to eq.firstOrNull { it.optString("year") == q("toYear") }?.opt("score"), "list" to eq)
    }
    get("student/same-score/years") {
        val pid = q("provinceId")?.toIntOrNull()
        table("rankTables").filter { pid == null || it.optInt("provinceId") == pid }.map { it.optInt("year") }.distinct().sortedDescending()
    }
    get("student/same-score/destinations") {
        val pid = q("provinceId")?.toIntOrNull() ?: throw Fail("请选择省份")
        val score = q("score")?.toIntOrNull() ?: throw Fail("请输入分数")
        val t = rankTable(pid, q("year")?.toIntOrNull(), q("typeId")) ?: throw Fail("暂无该省数据")
        val rank = rankOf(t, score.toDouble())
        // Where candidates of this score went: schools whose lowest admitted score lies within 30 points below it.
        val list = scorelines().filter {
            it.optInt("provinceId") == pid && it.optInt("year") == t.optInt("year") && typeFits(it.optString("subjectType"), t.optString("subjectType")) &&
                it.optInt("minScore") in (score - 30)..score
        }.sortedByDescending { it.optInt("minScore") }.take(qi("limit", 60))
            .map { JSONObject(it.toString()).put("zslx", it.opt("subjectType")).put("gap", score - it.optInt("minScore")) }
        obj("score" to score, "year" to t.opt("year"), "rank" to rank, "subjectType" to t.opt("subjectType"), "total" to list.size, "list" to list)
    }
    // ----- gaokao history -----
    get("student/gaokao/history/meta") {
        obj("years" to scorelines().map { it.optInt("year") }.distinct().sortedDescending(),
            "provinces" to table("provinces").map { obj("id" to it.opt("id"), "name" to it.opt("short")) },
            "subjectTypes" to scorelines().map { it.optString("subjectType") }.distinct(),
            "batches" to scorelines().map { it.optString("batch") }.distinct())
    }
    get("student/gaokao/history/scoreline/list") { page(historyLines(this), qi("pageNum", qi("page", 1)), qi("pageSize", qi("size", 20))) }
    get("student/gaokao/history/scoreline/trend") {
        historyLines(this, anyYear = true).sortedBy { it.optInt("year") }.map { obj("year" to it.opt("year"), "minScore" to it.opt("minScore"), "minRank" to it.opt("minRank"), "schoolName" to it.opt("schoolName")) }
    }
    get("student/gaokao/history/major/list") { page(majorLines(this), qi("pageNum", qi("page", 1)), qi("pageSize", qi("size", 20))) }
    get("student/gaokao/history/major/trend") {
        majorLines(this, anyYear = true).sortedBy { it.optInt("year") }.map { obj("year" to it.opt("year"), "minScore" to it.opt("minScore"), "minRank" to it.opt("minRank"), "majorName" to it.opt("majorName")) }
    }
    get("student/gaokao/history/plan/list") { page(planRows(this), qi("pageNum", qi("page", 1)), qi("pageSize", qi("size", 20))) }
    get("student/gaokao/history/plan/trend") {
        planRows(this, anyYear = true).sortedBy { it.optInt("year") }.map { obj("year" to it.opt("year"), "planCount" to it.opt("planCount")) }
    }
    // ----- discipline catalogue -----
    get("student/discipline/systems") {
        table("disciplineSystems").map { s ->
            val nodes = table("disciplines").filter { it.optString("system") == s.optString("key") }
            JSONObject(s.toString()).put("l1", nodes.count { it.optInt("parentId") == 0 }).put("l3", nodes.count { n -> nodes.none { it.optInt("parentId") == n.optInt("id") } })
        }
    }
    get("student/discipline/children") {
        val parent = q("parentId")?.toIntOrNull() ?: 0
        table("disciplines").filter { (q("system") == null || it.optString("system") == q("system")) && it.optInt("parentId") == parent }.map { node(it, q("lang"), false) }
    }
    get("student/discipline/node/{id}") {
        val n = table("disciplines").firstOrNull { it.optString("id") == p("id") } ?: throw Fail("节点不存在", 404, 404)
        node(n, q("lang"), true)
    }
    get("student/discipline/search") {
        val word = q("q") ?: return@get emptyList<Any>()
        table("disciplines").filter { (q("system") == null || it.optString("system") == q("system")) && hits(it, word, "name", "code", "nameEn") }
            .take(qi("limit", 60)).map { node(it, q("lang"), false) }
    }
    // ----- graduate-exam data -----
    get("student/graduate/schools") {
        (table("graduateLines").map { it.optString("schoolName") } + table("universities").map { it.optString("universityName") })
            .distinct().filter { it.contains(q("q").orEmpty()) }.take(qi("limit", 20)).map { n -> obj("name" to n, "province" to uniByName(n)?.opt("province")) }
    }
    get("student/graduate/majors") {
        (table("graduateLines").map { it.optString("majorName") to it.optString("majorCode") } + table("majors").map { it.optString("majorName") to it.optString("majorCode") })
            .distinctBy { it.first }.filter { it.first.contains(q("q").orEmpty()) }.take(qi("limit", 20)).map { (n, c) -> obj("name" to n, "code" to c) }
    }
    get("student/graduate/data/meta") {
        val years = table("graduateLines").map { it.optInt("year") }.distinct().sortedDescending()
        obj("retestYears" to years, "planYears" to years, "degrees" to listOf("学硕", "专硕"), "modes" to listOf("全日制", "非全日制"))
    }
    for (kind in listOf("retest", "plan")) {
        get("student/graduate/$kind/list") { page(gradRows(this, kind == "plan"), qi("page", 1), qi("size", 20)) }
        get("student/graduate/$kind/trend") {
            gradRows(this, kind == "plan", anyYear = true).sortedBy { it.optInt("year") }
                .map { obj("year" to it.opt("year"), if (kind == "plan") "planCount" to it.opt("planCount") else "total" to it.opt("total"), "politics" to it.opt("politics"), "english" to it.opt("english")) }
        }
    }
    // ----- policies, guide articles, FAQ -----
    get("student/policy-lib/catalog") {
        val docs = table("policies")
        fun counts(key: String) = docs.map { it.optString(key) }.filter { it.isNotBlank() }.groupingBy { it }.eachCount().map { (k, v) -> obj("name" to k, "count" to v) }
        obj("stages" to counts("stage"), "provinces" to counts("province"), "topics" to counts("topic"), "total" to docs.size)
    }
    get("student/policy-lib/list") {
        val rows = table("policies").filter {
            forStage(it, q("stage")) && fits(it, "province", q("province")) && hits(it, q("topic"), "topic") && hits(it, q("keyword"), "title", "summary", "content")
        }.sortedByDescending { it.optString("publishTime") }.map { JSONObject(it.toString()).apply { remove("content") } }
        page(rows, qi("page", 1), qi("size", 20)).put("page", qi("page", 1))
    }
    get("student/policy-lib/detail/{id}") { table("policies").firstOrNull { it.optString("docId") == p("id") } ?: throw Fail("文件不存在", 404, 404) }
    get("student/guide/categories") {
        table("guides").groupingBy { it.optString("category") }.eachCount().map { (k, v) -> obj("name" to k, "category" to k, "count" to v) }
    }
    get("student/guide/list") {
        table("guides").filter { hits(it, q("category"), "category") && fits(it, "province", q("province")) && hits(it, q("keyword"), "title", "summary", "content") }
            .map { JSONObject(it.toString()).apply { remove("content") } }
    }
    get("student/guide/detail/{id}") { table("guides").firstOrNull { it.optString("id") == p("id") } ?: throw Fail("文章不存在", 404, 404) }
    get("student/volunteer/faqs") {
        val rows = table("faqs").filter { hits(it, q("keyword"), "question", "answer") }.map { JSONObject(it.toString()).put("content", it.opt("answer")) }
        obj("rows" to rows, "total" to rows.size)
    }
}

private fun StandInServer.node(n: JSONObject, lang: String?, full: Boolean): JSONObject {
    val en = lang.orEmpty().startsWith("en")
    val all = table("disciplines")
    val children = all.filter { it.optInt("parentId") == n.optInt("id") }
    val path = generateSequence(n) { c -> all.firstOrNull { it.optInt("id") == c.optInt("parentId") } }.toList().reversed()
    fun name(x: JSONObject) = if (en) x.optString("nameEn").ifBlank { x.optString("name") } else x.optString("name")
    val out = JSONObject(n.toString()).put("displayName", name(n)).put("level", path.size).put("childCount", children.size)
        .put("hasChildren", children.isNotEmpty()).put("pathText", path.joinToString(" / ") { name(it) })
    val m = major(n.optString("majorId"))
    val schools = strings(m?.optJSONArray("universities")).mapNotNull { uni(it) }
    out.put("school_count", schools.size)
    if (full) {
        out.set("path", path.map { obj("id" to it.opt("id"), "name" to it.opt("name"), "displayName" to name(it)) })
        out.set("children", children.map { obj("id" to it.opt("id"), "code" to it.opt("code"), "name" to it.opt("name"), "displayName" to name(it)) })
        out.set("schools", schools.map { obj("school_name" to it.opt("universityName"), "schoolName" to it.opt("universityName"), "universityId" to it.opt("universityId"), "province" to it.opt("province")) })
        if (m != null) out.put("mainCourses", m.opt("mainCourses")).put("workDirection", m.opt("careerDirection")).put("duration", m.opt("duration")).put("degreeType", m.opt("degreeType"))
    }
    return out
}

private fun StandInServer.historyLines(c: Call, anyYear: Boolean = false): List<JSONObject> {
    val prov = province(c.q("province") ?: c.q("provinceId") ?: c.q("provinceName"))
    val school = c.q("universityId")?.let { uni(it)?.optString("universityName") } ?: c.q("schoolName") ?: c.q("universityName") ?: c.q("school") ?: c.q("keyword")
    return scorelines().filter {
        (prov == null || it.optInt("provinceId") == prov.optInt("id")) && hits(it, school, "schoolName") &&
            (anyYear || c.q("year") == null || it.optString("year") == c.q("year")) &&
            (c.q("subjectType") == null || typeFits(it.optString("subjectType"), c.q("subjectType")!!)) && hits(it, c.q("batch"), "batch")
    }.sortedWith(compareByDescending<JSONObject> { it.optInt("year") }.thenByDescending { it.optInt("minScore") })
}

/** Major lines: the school's line raised by each major's popularity, ranked in that year's table. */
private fun StandInServer.majorLines(c: Call, anyYear: Boolean = false): List<JSONObject> = historyLines(c, anyYear).flatMap { line ->
    table("majors").filter { strings(it.optJSONArray("universities")).contains(line.optString("universityId")) && hits(it, c.q("majorName") ?: c.q("major"), "majorName") }.map { m ->
        val score = line.optInt("minScore") + m.optInt("heat") / 2
        val t = rankTable(line.optInt("provinceId"), line.optInt("year"), line.optString("subjectType"))
        JSONObject(line.toString()).put("majorId", m.opt("majorId")).put("majorName", m.opt("majorName")).put("minScore", score)
            .put("minRank", t?.let { rankOf(it, score.toDouble()) } ?: line.opt("minRank"))
    }
}

private fun StandInServer.planRows(c: Call, anyYear: Boolean = false): List<JSONObject> {
    val a = seed.getJSONArray("plans")
    val prov = province(c.q("province") ?: c.q("provinceId"))
    val school = c.q("universityId")?.let { uni(it)?.optString("universityName") } ?: c.q("schoolName") ?: c.q("school") ?: c.q("keyword")
    return (0 until a.length()).map { a.getJSONArray(it) }.map { r ->
        obj("universityId" to r.get(0), "schoolName" to uni(r.getString(0))?.opt("universityName"), "provinceId" to r.getInt(1),
            "province" to province(r.getString(1))?.opt("short"), "year" to r.getInt(2), "planCount" to r.getInt(3))
    }.filter { (prov == null || it.optInt("provinceId") == prov.optInt("id")) && hits(it, school, "schoolName") && (anyYear || c.q("year") == null || it.optString("year") == c.q("year")) }
}

private fun StandInServer.gradRows(c: Call, plan: Boolean, anyYear: Boolean = false): List<JSONObject> = table("graduateLines").filter {
    hits(it, c.q("school"), "schoolName") && hits(it, c.q("major"), "majorName", "majorCode") && hits(it, c.q("degree"), "degreeType") &&
        (anyYear || c.q("year") == null || it.optString("year") == c.q("year")) && (!plan || hits(it, c.q("mode"), "studyMode"))
}.sortedWith(compareByDescending<JSONObject> { it.optInt("year") }.thenBy { it.optString("schoolName") })

