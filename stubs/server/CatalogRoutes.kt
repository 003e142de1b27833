// Stands in for the app's remote server: universities, majors, favourites, gaokao score/rank
// lookups and history, same-score destinations, the discipline catalogue, graduate-exam data,
// policies, guide articles and FAQ. A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import org.json.JSONObject

fun StandInServer.uni(id: String?): JSONObject? = table("universities").firstOrNull { it.s("universityId") == id }
fun StandInServer.uniByName(name: String?): JSONObject? = table("universities").firstOrNull { it.s("universityName") == name }
fun StandInServer.major(id: String?): JSONObject? = table("majors").firstOrNull { it.s("majorId") == id }
fun JSONObject.offers(uniId: String) = strings(optJSONArray("universities")).contains(uniId)

/** A province by id, full name or short name ("41", "河南省", "河南"). */
fun StandInServer.province(key: String?): JSONObject? {
    val k = key?.trim().orEmpty()
    if (k.isEmpty()) return null
    return table("provinces").firstOrNull { it.s("id") == k || it.s("name") == k || k.startsWith(it.s("short")) }
}

/** Seed score lines [universityId, provinceId, year, subjectType, minScore, minRank, batch] as objects. */
fun StandInServer.scorelines(): List<JSONObject> = table("_lines").ifEmpty {
    val a = seed.getJSONArray("scorelines")
    for (i in 0 until a.length()) {
        val r = a.getJSONArray(i)
        val u = uni(r.getString(0))!!
        table("_lines").add(u.pick("universityId", "universityName", "universityLevel").put("schoolName", u.s("universityName")).put("location", u.s("city"))
            .put("provinceId", r.getInt(1)).put("province", province(r.getString(1))?.s("short")).put("year", r.getInt(2))
            .put("subjectType", r.get(3)).put("minScore", r.getInt(4)).put("minRank", r.getInt(5)).put("batch", r.get(6)))
    }
    table("_lines")
}

/** The rank table for a province, year and subject type (latest year, first type when not given). */
fun StandInServer.rankTable(provinceId: Int, year: Int?, type: String?): JSONObject? {
    val all = table("rankTables").filter { it.n("provinceId") == provinceId }
    val typed = all.filter { type.isNullOrBlank() || typeFits(it.s("subjectType"), type) }.ifEmpty { all }
    return typed.filter { year == null || it.n("year") == year }.ifEmpty { typed }.maxByOrNull { it.n("year") }
}

/** "物理类" fits "物理", "physics", "1"; "历史类" fits "历史", "history", "2"; "综合" fits "3". */
fun typeFits(type: String, asked: String): Boolean {
    val a = asked.lowercase()
    return type.contains(asked) || asked.contains(type.removeSuffix("类")) ||
        (type.startsWith("物理") && (a == "1" || a.startsWith("phys") || a.contains("理科"))) ||
        (type.startsWith("历史") && (a == "2" || a.startsWith("hist") || a.contains("文科"))) || (type == "综合" && a == "3")
}

/** Cumulative rank of [score] (linear between the table's [score, rank] points), or with [rank] given the score of that rank. */
fun rankOf(t: JSONObject, score: Double): Int = interpolate(t, score, 0)
fun scoreOf(t: JSONObject, rank: Int): Int = interpolate(t, rank.toDouble(), 1)

private fun interpolate(t: JSONObject, x: Double, from: Int): Int {
    val a = t.getJSONArray("points")
    val pts = (0 until a.length()).map { a.getJSONArray(it).let { p -> p.getDouble(from) to p.getDouble(1 - from) } }
    for (i in 0 until pts.size - 1) {
        val (x1, y1) = pts[i]; val (x2, y2) = pts[i + 1]
        if (x in minOf(x1, x2)..maxOf(x1, x2)) return Math.round(y1 + (x - x1) / (x2 - x1) * (y2 - y1)).toInt().coerceAtLeast(from xor 1)
    }
    return if ((x > pts.first().first) == (from == 0)) pts.first().second.toInt().coerceAtLeast(1) else pts.last().second.toInt()
}

private fun Call.any(vararg names: String): String? = names.firstNotNullOfOrNull { q(it) }
private fun Call.year(y: Any?) = q("year") == null || y.toString() == q("year")

fun StandInServer.catalogRoutes() {
    get("student/university/list") {
        val kw = any("keyword", "name")
        val prov = province(q("province"))?.s("short") ?: q("province")
        page(table("universities").filter {
            hits(it, kw, "universityName", "city", "features") && fits(it, "province", prov) && hits(it, q("level"), "universityLevel") &&
                (q("type") == null || q("type") in listOf(it.s("universityNature"), it.s("universityType")))
        }.map { it.copy().put("id", it.s("universityId")) }, qi("pageNum", 1), qi("pageSize", 20))
    }
    get("student/university/{id}") {
        val u = uni(p("id")) ?: uniByName(p("id")) ?: gone("院校不存在")
        val id = u.s("universityId")
        u.copy().put("id", id)
            .set("majors", table("majors").filter { it.offers(id) }.map { it.pick("majorId", "majorName", "majorCategory") })
            .set("scorelines", scorelines().filter { it.s("universityId") == id })
            .put("favorited", user?.list("favorites")?.any { it.s("universityId") == id } ?: false)
    }
    post("student/university/favorite", U) {
        val id = b("universityId") ?: fail("缺少 universityId")
        val favs = u.list("favorites")
        favs.firstOrNull { it.s("universityId") == id } ?: (uni(id)?.pick("universityName", "province", "city", "universityLevel") ?: obj("universityName" to b("universityName")))
            .put("id", id).put("universityId", id).put("createTime", now()).also { favs.add(it) }
    }
    delete("student/university/favorite/{id}", U) {
        if (!u.list("favorites").removeIf { it.s("universityId") == p("id") }) fail("未收藏该院校")
        obj("removed" to true, "universityId" to p("id"))
    }
    get("student/university/favorites", U) { obj("rows" to u.list("favorites"), "total" to u.list("favorites").size) }
    post("student/university/favorites/to-volunteer", U) {
        val ids = strings(body.arr("universityIds")).ifEmpty { u.list("favorites").map { it.s("universityId") } }
        if (ids.isEmpty()) fail("还没有关注的院校")
        val prov = province(b("province"))
        val items = ids.mapNotNull { id ->
            val line = scorelines().filter { it.s("universityId") == id && (prov == null || it.n("provinceId") == prov.n("id")) }.maxByOrNull { it.n("year") }
            uni(id)?.pick("universityId", "universityName")?.put("minScore", line?.n("minScore"))?.put("minRank", line?.n("minRank"))
        }.sortedByDescending { it.n("minScore") }.mapIndexed { i, o -> o.put("order", i + 1) }
        obj("draftId" to "vd${nextId()}", "items" to items, "count" to items.size, "createTime" to now()).also { u.list("volunteerDrafts").add(it) }
    }
    get("student/major/list") {
        page(table("majors").filter { hits(it, q("majorName"), "majorName", "majorCode") && hits(it, q("majorCategory"), "majorCategory") }
            .map { it.copy().put("id", it.s("majorId")) }, qi("pageNum", 1), qi("pageSize", 20))
    }
    get("student/major/{id}") {
        val m = major(p("id")) ?: table("majors").firstOrNull { it.s("majorName") == p("id") } ?: gone("专业不存在")
        m.copy().put("id", m.s("majorId")).set("universities", strings(m.arr("universities")).mapNotNull { uni(it)?.pick("universityId", "universityName", "province") })
    }
    // ----- gaokao score and rank -----
    get("student/gaokao/score-rank/lookup") {
        val prov = province(q("province")) ?: fail("暂不支持该省份")
        val score = q("score")?.toDoubleOrNull() ?: fail("请输入分数")
        val t = rankTable(prov.n("id"), q("year")?.toIntOrNull(), any("subjectType", "subjectTrack")) ?: fail("暂无该省一分一段数据")
        val rank = rankOf(t, score)
        val above = rankOf(t, score + 1)
        t.pick("year", "subjectType").put("province", prov.s("short")).put("score", score.toInt()).put("rank", rank).put("sameScoreCount", (rank - above).coerceAtLeast(1))
            .put("rankRange", obj("from" to above + 1, "to" to rank)).put("maxScore", prov.n("maxScore"))
    }
    get("student/gaokao/score-rank/equivalent") {
        val prov = province(q("province")) ?: fail("暂不支持该省份")
        val score = q("score")?.toDoubleOrNull() ?: fail("请输入分数")
        val from = rankTable(prov.n("id"), q("fromYear")?.toIntOrNull(), q("subjectType")) ?: fail("暂无该省一分一段数据")
        val rank = rankOf(from, score)
        val to = q("toYear")?.toIntOrNull()
        val eq = table("rankTables").filter { it.n("provinceId") == prov.n("id") && it.s("subjectType") == from.s("subjectType") && (to == null || it.n("year") <= to) }
            .sortedByDescending { it.n("year") }.map { obj("year" to it.n("year"), "score" to scoreOf(it, rank), "rank" to rank) }
        from.pick("subjectType").put("province", prov.s("short")).put("fromYear", from.n("year")).put("score", score.toInt()).put("rank", rank)
            .put("toYear", eq.firstOrNull()?.n("year")).put("equivalentScore", eq.firstOrNull()?.n("score")).set("list", eq)
    }
    get("student/same-score/years") {
        table("rankTables").filter { q("provinceId") == null || it.s("provinceId") == q("provinceId") }.map { it.n("year") }.distinct().sortedDescending()
    }
    get("student/same-score/destinations") {
        val pid = q("provinceId")?.toIntOrNull() ?: fail("请选择省份")
        val score = q("score")?.toIntOrNull() ?: fail("请输入分数")
        val t = rankTable(pid, q("year")?.toIntOrNull(), q("typeId")) ?: fail("暂无该省数据")
        // Where candidates of this score went: schools whose lowest admitted score lies up to 30 points below it.
        val list = scorelines().filter {
            it.n("provinceId") == pid && it.n("year") == t.n("year") && it.s("subjectType") == t.s("subjectType") && it.n("minScore") in (score - 30)..score
        }.sortedByDescending { it.n("minScore") }.take(qi("limit", 60)).map { it.copy().put("zslx", it.s("subjectType")).put("gap", score - it.n("minScore")) }
        t.pick("year", "subjectType").put("score", score).put("rank", rankOf(t, score.toDouble())).put("total", list.size).set("list", list)
    }
    // ----- gaokao history: lines of schools, of majors (school line + major popularity), enrolment plans -----
    get("student/gaokao/history/meta") {
        val l = scorelines()
        obj("years" to l.map { it.n("year") }.distinct().sortedDescending(), "provinces" to table("provinces").map { it.pick("id", "short") },
            "subjectTypes" to l.map { it.s("subjectType") }.distinct(), "batches" to l.map { it.s("batch") }.distinct())
    }
    for ((kind, keys) in listOf("scoreline" to listOf("minScore", "minRank"), "major" to listOf("majorName", "minScore", "minRank"), "plan" to listOf("planCount"))) {
        fun Call.rows(all: Boolean) = when (kind) { "scoreline" -> historyLines(this, all); "major" -> majorLines(this, all); else -> planRows(this, all) }
        get("student/gaokao/history/$kind/list") { page(rows(false), qi("pageNum", qi("page", 1)), qi("pageSize", qi("size", 20))) }
        get("student/gaokao/history/$kind/trend") { rows(true).sortedBy { it.n("year") }.map { it.pick("year", "schoolName", *keys.toTypedArray()) } }
    }
    // ----- discipline catalogue -----
    get("student/discipline/systems") {
        table("disciplineSystems").map { s ->
            val nodes = table("disciplines").filter { it.s("system") == s.s("key") }
            s.copy().put("l1", nodes.count { it.n("parentId") == 0 }).put("l3", nodes.count { n -> nodes.none { it.n("parentId") == n.n("id") } })
        }
    }
    fun Call.inSystem(o: JSONObject) = q("system") == null || o.s("system") == q("system")
    get("student/discipline/children") {
        table("disciplines").filter { inSystem(it) && it.n("parentId") == (q("parentId")?.toIntOrNull() ?: 0) }.map { node(it, q("lang"), false) }
    }
    get("student/discipline/node/{id}") { node(table("disciplines").firstOrNull { it.s("id") == p("id") } ?: gone("节点不存在"), q("lang"), true) }
    get("student/discipline/search") {
        table("disciplines").filter { q("q") != null && inSystem(it) && hits(it, q("q"), "name", "code", "nameEn") }.take(qi("limit", 60)).map { node(it, q("lang"), false) }
    }
    // ----- graduate-exam data -----
    get("student/graduate/schools") {
        (table("graduateLines").map { it.s("schoolName") } + table("universities").map { it.s("universityName") }).distinct()
            .filter { it.contains(q("q").orEmpty()) }.take(qi("limit", 20)).map { obj("name" to it, "province" to uniByName(it)?.s("province")) }
    }
    get("student/graduate/majors") {
        (table("graduateLines") + table("majors")).map { obj("name" to it.s("majorName"), "code" to it.s("majorCode")) }.distinctBy { it.s("name") }
            .filter { it.s("name").contains(q("q").orEmpty()) }.take(qi("limit", 20))
    }
    get("student/graduate/data/meta") {
        val years = table("graduateLines").map { it.n("year") }.distinct().sortedDescending()
        obj("retestYears" to years, "planYears" to years, "degrees" to listOf("学硕", "专硕"), "modes" to listOf("全日制", "非全日制"))
    }
    for (kind in listOf("retest", "plan")) {
        fun Call.rows(all: Boolean) = table("graduateLines").filter {
            hits(it, q("school"), "schoolName") && hits(it, q("major"), "majorName", "majorCode") && hits(it, q("degree"), "degreeType") &&
                (all || year(it.n("year"))) && (kind == "retest" || hits(it, q("mode"), "studyMode"))
        }.sortedWith(compareByDescending<JSONObject> { it.n("year") }.thenBy { it.s("schoolName") })
        get("student/graduate/$kind/list") { page(rows(false), qi("page", 1), qi("size", 20)) }
        get("student/graduate/$kind/trend") { rows(true).sortedBy { it.n("year") }.map { it.pick("year", if (kind == "plan") "planCount" else "total") } }
    }
    // ----- policies, guide articles, FAQ -----
    get("student/policy-lib/catalog") {
        val docs = table("policies")
        fun counts(key: String) = docs.map { it.s(key) }.filter { it.isNotBlank() }.groupingBy { it }.eachCount().map { (k, v) -> obj("name" to k, "count" to v) }
        obj("stages" to counts("stage"), "provinces" to counts("province"), "topics" to counts("topic"), "total" to docs.size)
    }
    get("student/policy-lib/list") {
        page(table("policies").filter { forStage(it, q("stage")) && fits(it, "province", q("province")) && hits(it, q("topic"), "topic") && hits(it, q("keyword"), "title", "summary") }
            .sortedByDescending { it.s("publishTime") }, qi("page", 1), qi("size", 20)).put("page", qi("page", 1))
    }
    get("student/policy-lib/detail/{id}") { (table("policies").firstOrNull { it.s("docId") == p("id") } ?: gone("文件不存在")).let { it.copy().put("content", it.s("summary")) } }
    get("student/guide/categories") { table("guides").groupingBy { it.s("category") }.eachCount().map { (k, v) -> obj("code" to k, "name" to k, "category" to k, "count" to v) } }
    get("student/guide/list") {
        table("guides").filter { hits(it, q("category"), "category") && fits(it, "province", q("province")) && hits(it, q("keyword"), "title", "content") }
            .map { it.copy().put("summary", it.s("content").take(24)) }
    }
    get("student/guide/detail/{id}") { table("guides").firstOrNull { it.s("id") == p("id") } ?: gone("文章不存在") }
    get("student/volunteer/faqs") {
        val rows = table("faqs").filter { hits(it, q("keyword"), "question", "answer") }.map { it.copy().put("content", it.s("answer")) }
        obj("rows" to rows, "total" to rows.size)
    }
}

private fun StandInServer.node(n: JSONObject, lang: String?, full: Boolean): JSONObject {
    val all = table("disciplines")
    val children = all.filter { it.n("parentId") == n.n("id") }
    val path = generateSequence(n) { c -> all.firstOrNull { it.n("id") == c.n("parentId") } }.toList().reversed()
    fun name(x: JSONObject) = (if (lang.orEmpty().startsWith("en")) x.s("nameEn") else "").ifBlank { x.s("name") }
    val m = major(n.s("majorId"))
    val schools = strings(m?.arr("universities")).mapNotNull { uni(it) }
    val out = n.copy().put("displayName", name(n)).put("level", path.size).put("childCount", children.size).put("hasChildren", children.isNotEmpty())
        .put("pathText", path.joinToString(" / ") { name(it) }).put("school_count", schools.size)
    if (!full) return out
    if (m != null) out.put("mainCourses", m.s("mainCourses")).put("workDirection", m.s("careerDirection")).put("duration", m.s("duration")).put("degreeType", m.s("degreeType"))
    return out.set("path", path.map { it.pick("id", "name").put("displayName", name(it)) }).set("children", children.map { it.pick("id", "code", "name").put("displayName", name(it)) })
        .set("schools", schools.map { it.pick("universityId", "province").put("school_name", it.s("universityName")).put("schoolName", it.s("universityName")) })
}

private fun StandInServer.historyLines(c: Call, all: Boolean): List<JSONObject> {
    val prov = province(c.q("province") ?: c.q("provinceId"))
    val school = c.q("universityId")?.let { uni(it)?.s("universityName") } ?: c.q("schoolName") ?: c.q("school") ?: c.q("keyword")
    return scorelines().filter {
        (prov == null || it.n("provinceId") == prov.n("id")) && hits(it, school, "schoolName") && (all || c.year(it.n("year"))) &&
            (c.q("subjectType") == null || typeFits(it.s("subjectType"), c.q("subjectType")!!)) && hits(it, c.q("batch"), "batch")
    }.sortedWith(compareByDescending<JSONObject> { it.n("year") }.thenByDescending { it.n("minScore") })
}

private fun StandInServer.majorLines(c: Call, all: Boolean): List<JSONObject> = historyLines(c, all).flatMap { line ->
    table("majors").filter { it.offers(line.s("universityId")) && hits(it, c.q("majorName") ?: c.q("major"), "majorName") }.map { m ->
        val score = line.n("minScore") + m.n("heat") / 2
        val t = rankTable(line.n("provinceId"), line.n("year"), line.s("subjectType"))
        line.copy().put("majorId", m.s("majorId")).put("majorName", m.s("majorName")).put("minScore", score).put("minRank", t?.let { rankOf(it, score.toDouble()) } ?: line.n("minRank"))
    }
}

private fun StandInServer.planRows(c: Call, all: Boolean): List<JSONObject> {
    val a = seed.getJSONArray("plans")
    val prov = province(c.q("province") ?: c.q("provinceId"))
    val school = c.q("universityId")?.let { uni(it)?.s("universityName") } ?: c.q("schoolName") ?: c.q("school") ?: c.q("keyword")
    return (0 until a.length()).map { a.getJSONArray(it) }.map { r ->
        obj("universityId" to r.get(0), "schoolName" to uni(r.getString(0))?.s("universityName"), "provinceId" to r.getInt(1),
            "province" to province(r.getString(1))?.s("short"), "year" to r.getInt(2), "planCount" to r.getInt(3))
    }.filter { (prov == null || it.n("provinceId") == prov.n("id")) && hits(it, school, "schoolName") && (all || c.year(it.n("year"))) }
}
