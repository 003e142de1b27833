// Stands in for the app's remote server: sign-in (phone code, tokens, refresh, getInfo), site
// content (notices, legal texts, news, app version), location, daily check-in, feed preferences
// and invites. A local stand-in for runs and tests (see StandInServer).
package com.dalrovel.student.stub

import org.json.JSONObject

/** Stage codes as the app sends them (kindergarten/kg, primary, junior, senior, univ). */
fun stageOf(raw: String?): String = when (raw.orEmpty().trim().lowercase()) {
    "kg", "kindergarten", "kinder" -> "kg"
    "junior", "middle", "zhongkao", "xiaoshengchu" -> "junior"
    "senior", "high", "gaokao" -> "senior"
    "univ", "university", "college", "graduate" -> "univ"
    "primary" -> "primary"
    else -> ""
}

/** A seed item fits a stage when it names none, "all", or that stage. */
fun forStage(o: JSONObject, stage: String?): Boolean {
    val s = stageOf(stage)
    val item = o.s("stage")
    return s.isEmpty() || item.isBlank() || item == "all" || item.split(',').any { stageOf(it) == s }
}

fun StandInServer.authRoutes() {
    post("oauth2/phone/sendCode") {
        val phone = b("phoneNumber") ?: fail("请输入手机号")
        if (!Regex("^1\\d{10}$").matches(phone)) fail("手机号格式不正确")
        server.issueCode(phone)
        null
    }
    post("oauth2/phone/login") {
        val phone = b("phoneNumber") ?: fail("请输入手机号")
        if (!server.checkCode(phone, b("code").orEmpty())) fail("验证码错误或已过期")
        server.dropCode(phone)
        loginAnswer(server.userByPhone(phone))
    }
    post("auth/login") {
        // Password accounts: the password is the phone's current SMS code (no stored passwords).
        val phone = b("username").orEmpty().filter { it.isDigit() }
        if (!server.checkCode(phone, b("password").orEmpty())) fail("用户名或密码错误")
        server.dropCode(phone)
        loginAnswer(server.userByPhone(phone))
    }
    post("oauth2/phone/refreshToken") {
        val rt = q("refresh_token") ?: b("refresh_token") ?: throw Fail("缺少 refresh_token", 401, 401)
        val user = server.userByRefresh(rt) ?: throw Fail("refresh_token 无效", 401, 401)
        server.issueTokens(user, rt)
    }
    get("getInfo", U) {
        obj("user" to userInfo(u), "roles" to listOf("student"), "permissions" to emptyList<String>())
    }
}

private fun Call.loginAnswer(user: User): JSONObject =
    server.issueTokens(user).put("user_id", user.id).put("phone_number", user.phone).put("user", userInfo(user))

private fun userInfo(user: User) = obj(
    "userId" to user.id, "user_id" to user.id, "userName" to user.phone, "phonenumber" to user.phone,
    "nickName" to "同学" + user.phone.takeLast(4), "avatar" to user.obj("personal").s("avatar"),
)

fun StandInServer.contentRoutes() {
    get("student/content/list") {
        val kind = q("kind")
        table("content").filter { (kind == null || it.s("kind") == kind) && forStage(it, q("stage")) }
            .sortedByDescending { it.s("publishTime") }
            .map { it.copy().apply { remove("body") } }
    }
    get("student/content/detail") {
        (table("content").firstOrNull { it.s("kind") == q("kind") && it.s("contentKey") == q("key") } ?: gone("内容不存在")).let { it.copy().put("body", it.s("body").ifBlank { it.s("summary") }) }
    }
    get("student/app/version/check") {
        val latest = seed.getJSONObject("appVersion")
        val current = qi("versionCode", 0)
        val has = latest.n("versionCode") > current
        obj("hasUpdate" to has, "forceUpdate" to (has && current < latest.n("minVersionCode")), "latest" to latest)
    }
    get("student/news/feed") {
        val limit = qi("limit", 5)
        val rows = table("news").filter { forStage(it, q("stage")) && hits(it, q("category"), "category") }.sortedByDescending { it.s("publishedAt") }.map { item(it) }
        val cats = rows.map { it.s("category") }.distinct()
        obj("categories" to cats.map { obj("name" to it) }, "items" to rows.take(limit),
            "groups" to cats.map { c -> obj("category" to c, "items" to rows.filter { it.s("category") == c }.take(limit)) })
    }
    get("student/news/detail/{id}") { (table("news").firstOrNull { it.s("id") == p("id") } ?: gone("资讯不存在")).let { it.copy().put("content", it.s("summary")) } }
    get("location/regeo") {
        // Nearest seeded province centre within about 4 degrees.
        val lng = q("lng")?.toDoubleOrNull() ?: 0.0
        val lat = q("lat")?.toDoubleOrNull() ?: 0.0
        val near = table("provinces").minByOrNull { Math.hypot(it.d("lng") - lng, it.d("lat") - lat) }
        if (near == null || Math.hypot(near.d("lng") - lng, near.d("lat") - lat) > 4) obj("matched" to false)
        else obj("matched" to true, "province" to near.s("name"), "provinceShort" to near.s("short"),
            "city" to near.s("city"), "cityShort" to near.s("city").removeSuffix("市"))
    }
    // ----- check-in -----
    get("student/checkin/today", U) { checkinState(u) }
    get("student/checkin/month", U) {
        val ym = q("ym") ?: day().take(7)
        val days = u.list("checkins").map { it.s("date") }.filter { it.startsWith(ym) }
        obj("ym" to ym, "days" to days, "count" to days.size)
    }
    post("student/checkin", U) {
        if (u.list("checkins").any { it.s("date") == day() }) fail("今天已经打过卡了")
        val c = obj("date" to day(), "stage" to b("stage"), "grade" to b("grade"), "time" to now(), "points" to 5).also { u.list("checkins").add(it) }
        // 5 points a day, 20 more on every seventh day in a row.
        if (checkinState(u).n("streak") % 7 == 0) c.put("points", 25)
        checkinState(u).put("points", c.n("points"))
    }
    // ----- personalised feed -----
    get("student/rec/feed", U) {
        val stage = q("stage")
        val tags = u.list("events").map { it.s("tags") }.filter { it.isNotBlank() }.toSet()
        val items = (table("news").filter { forStage(it, stage) }.map { item(it).put("type", "news") } +
            table("guides").filter { forStage(it, stage) }.map { obj("id" to it.opt("id"), "type" to "guide", "title" to it.opt("title"), "summary" to it.opt("summary"), "category" to it.opt("category")) })
        val on = u.obj("recPref").bool("enabled", true)
        // With the preference on, items matching tracked tags come first.
        val ordered = if (on) items.sortedByDescending { i -> tags.count { t -> i.s("category").contains(t) || i.s("title").contains(t) } } else items
        obj("items" to ordered.take(qi("limit", 8)), "personalized" to on)
    }
    post("student/rec/track", U) {
        u.list("events").add(body.copy().put("time", now()))
        null
    }
    get("student/rec/pref", U) { obj("enabled" to u.obj("recPref").bool("enabled", true)) }
    post("student/rec/pref", U) {
        u.obj("recPref").put("enabled", body.bool("enabled", true))
        obj("enabled" to u.obj("recPref").bool("enabled"))
    }
    // ----- invites -----
    for (base in listOf("education/growth/invite", "growth/invite")) {
        get("$base/mine", U) { invite(u) }
    }
    post("education/growth/invite/bind", U) {
        val code = b("inviteCode")?.uppercase() ?: fail("邀请码为空")
        val me = invite(u)
        if (code == me.s("inviteCode")) fail("不能绑定自己的邀请码")
        val bound = u.obj("invitedBy")
        if (bound.has("inviteCode")) return@post obj("alreadyBound" to true, "inviteCode" to bound.s("inviteCode"))
        val owner = server.inviteOwner(code) ?: fail("邀请码不存在")
        bound.put("inviteCode", code)
        owner.obj("invite").put("inviteCount", owner.obj("invite").n("inviteCount") + 1)
        obj("alreadyBound" to false, "inviteCode" to code)
    }
    post("education/growth/invite/track") {
        val owner = server.inviteOwner(b("inviteCode").orEmpty().uppercase()) ?: fail("邀请码不存在")
        val inv = owner.obj("invite")
        if (b("eventType") == "first_pay") inv.put("convertCount", inv.n("convertCount") + 1)
        null
    }
    // ----- organisation imports (a school importing a student's record) -----
    get("student/org-import/mine/pending", U) { u.list("orgImports").filter { it.s("status") == "pending" } }
    for (action in listOf("confirm", "reject")) post("student/org-import/{id}/$action", U) {
        val rec = u.list("orgImports").firstOrNull { it.s("id") == p("id") } ?: gone("记录不存在")
        rec.put("status", if (action == "confirm") "confirmed" else "rejected")
    }
}

fun item(n: JSONObject) = n.pick("id", "title", "summary", "publishedAt", "source", "category").put("type", "news")

private fun checkinState(u: User): JSONObject {
    val dates = u.list("checkins").map { it.s("date") }.toSet()
    var streak = 0
    while (day(-streak) in dates) streak++
    return obj("checkedIn" to (day() in dates), "date" to day(), "streak" to streak, "total" to dates.size, "totalPoints" to u.list("checkins").sumOf { it.n("points") })
}

private fun StandInServer.invite(u: User): JSONObject {
    val inv = u.obj("invite")
    if (!inv.has("inviteCode")) inv.put("inviteCode", "DV" + u.id.toLong().toString(36).uppercase())
        .put("inviteCount", 0).put("convertCount", 0)
    val code = inv.s("inviteCode")
    return obj(
        "inviteCode" to code, "shareUrl" to "$baseUrl/invite/$code",
        "shareText" to "我在用学业规划助手，填写邀请码 $code 一起来规划吧",
        "inviteCount" to inv.n("inviteCount"), "convertCount" to inv.n("convertCount"),
        "bonusCredits" to inv.n("convertCount") * 3, "boundAsInvitee" to u.obj("invitedBy").has("inviteCode"),
    )
}

/** Invite codes are "DV" + the user id in base 36. */
fun StandInServer.inviteOwner(code: String): User? = code.removePrefix("DV").toLongOrNull(36)?.let { userById(it.toString()) }
