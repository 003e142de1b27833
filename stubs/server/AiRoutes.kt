// Stands in for the app's remote server: the AI companion, over HTTP (ai/qa/ask, ai/agentQA) and
// over the socket /websocket/ai (streamed in pieces). Answers are composed from the question and
// the seed data; no model stands behind them. A local stand-in for runs and tests.
package com.dalrovel.student.stub

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

private const val FREE_DAILY = 20
private const val MEMBER_DAILY = 200

fun aiQuota(u: User): JSONObject {
    val total = if (memberActive(u)) MEMBER_DAILY else FREE_DAILY
    val used = u.list("aiAsks").count { it.s("time").startsWith(day()) }
    return obj("quotaTotal" to total, "quotaUsed" to used, "remainingQuota" to (total - used).coerceAtLeast(0))
}

/** Counts one question against the daily quota, failing when it is used up. */
fun StandInServer.spendAi(u: User, question: String) {
    val q = aiQuota(u)
    if (q.n("remainingQuota") <= 0) throw Fail("今日 ${q.n("quotaTotal")} 次 AI 提问已用完")
    u.list("aiAsks").add(obj("question" to question, "time" to now()))
}

/** An answer built from what the question names: universities, majors, a score with a province, FAQ, guides, news. */
fun StandInServer.compose(question: String, user: User?): String {
    val q = question.trim()
    val parts = ArrayList<String>()
    val prov = table("provinces").firstOrNull { q.contains(it.s("short")) }
        ?: user?.obj("profile")?.s("province")?.let { province(it) }
    val unis = table("universities").filter { q.contains(it.s("universityName")) }
    unis.forEach { u ->
        val lines = scorelines().filter { it.s("universityId") == u.s("universityId") }
        val line = lines.filter { prov == null || it.n("provinceId") == prov.n("id") }.ifEmpty { lines }.maxByOrNull { it.n("year") }
        parts += "${u.s("universityName")}（${u.s("province")}·${u.s("city")}）：${u.s("features")}。" +
            (line?.let { "${it.n("year")} 年在${it.s("province")}${it.s("subjectType")}最低 ${it.n("minScore")} 分、位次 ${it.n("minRank")}。" } ?: "")
    }
    // One in-app link (the app opens [label](target) through its route bus).
    if (unis.isNotEmpty()) parts += "[查看院校库](university)"
    table("majors").filter { q.contains(it.s("majorName")) }.forEach { m ->
        parts += "${m.s("majorName")}（${m.s("majorCategory")}，${m.s("duration")}）主要课程：${m.s("mainCourses")}；就业方向：${m.s("careerDirection")}。"
    }
    val score = Regex("(\\d{3})\\s*分").find(q)?.groupValues?.get(1)?.toIntOrNull()
    if (score != null && prov != null) {
        rankTable(prov.n("id"), null, if (q.contains("历史")) "历史" else if (q.contains("物理")) "物理" else null)?.let { t ->
            val rank = rankOf(t, score.toDouble())
            val reach = scorelines().filter {
                it.n("provinceId") == prov.n("id") && it.n("year") == t.n("year") && typeFits(it.s("subjectType"), t.s("subjectType")) &&
                    it.n("minScore") in (score - 30)..(score + 10)
            }.sortedByDescending { it.n("minScore") }
            parts += "${prov.s("short")} ${t.n("year")} 年${t.s("subjectType")} $score 分约排全省第 $rank 名。" +
                (if (reach.isEmpty()) "" else "分数相近的院校有：" + reach.take(4).joinToString("、") { "${it.s("schoolName")}（${it.n("minScore")}）" } + "。")
        }
    }
    (table("faqs").filter { f -> f.s("question").trimEnd('？').let { it.length >= 4 && (q.contains(it.take(4)) || it.contains(q.take(4))) } }).forEach { parts += it.s("answer") }
    if (parts.isEmpty()) {
        val words = Regex("[\\u4e00-\\u9fa5A-Za-z]{2,}").findAll(q).map { it.value }.toList()
        (table("guides") + table("news")).filter { g -> words.any { w -> g.s("title").contains(w.take(2)) } }.take(2)
            .forEach { parts += "可以参考「${it.s("title")}」：${it.s("summary").ifBlank { it.s("content") }}" }
    }
    val stage = user?.obj("profile")?.s("currentStage").orEmpty()
    // The app sends its instructions (marked 【…】 or […]) and the question as paragraphs; quote the question.
    val asked = q.split(Regex("\n\\s*\n")).map { it.trim() }.firstOrNull { it.isNotEmpty() && !it.startsWith("【") && !it.startsWith("[") } ?: q
    val head = "关于「${asked.take(40)}」"
    return if (parts.isEmpty()) "$head，我暂时没有找到直接相关的资料。可以告诉我你的省份、分数或想了解的院校、专业，我再帮你具体分析。"
    else "$head：\n" + parts.joinToString("\n") + if (stage.isNotBlank()) "\n（已结合你的学段：$stage）" else ""
}

fun StandInServer.aiRoutes() {
    post("ai/qa/ask") {
        val question = b("question") ?: b("content") ?: b("message") ?: fail("问题不能为空")
        spendAi(user ?: server.guest, question)
        val answer = compose(question, user)
        obj("answer" to answer, "modelLabel" to "DexuebaoAI 1.8", "quota" to aiQuota(user ?: server.guest))
    }
    post("ai/agentQA") {
        val question = b("question") ?: b("content") ?: fail("问题不能为空")
        spendAi(server.guest, question)
        obj("answer" to compose(question, null), "agentType" to (b("agentType") ?: "companion"))
    }
}

/** The AI socket: welcome on open; for each ai_question a start frame, the answer in pieces, then the whole answer as the terminal frame. */
class AiSocket(private val server: StandInServer) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        webSocket.send(obj("type" to "welcome", "message" to "connected").toString())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val msg = runCatching { JSONObject(text) }.getOrNull() ?: return
        if (msg.s("type") != "ai_question") return
        val question = msg.s("question").trim()
        val answer = synchronized(server) {
            server.note("WS ai_question ${question.take(30)}")
            try {
                if (question.isEmpty()) fail("问题不能为空")
                val user = server.userById(msg.s("userId"))
                server.spendAi(user ?: server.guest, question)
                server.compose(question, user)
            } catch (f: Fail) {
                webSocket.send(obj("type" to "error", "message" to f.msg).toString())
                return
            }
        }
        webSocket.send(obj("kind" to "start", "status" to "processing").toString())
        answer.chunked(16).forEach { webSocket.send(obj("kind" to "content", "content" to it).toString()) }
        webSocket.send(obj("kind" to "content", "status" to "done", "content" to answer).toString())
    }
}
