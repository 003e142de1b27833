// Stands in for the app's remote server (AppConfig's base URL and its AI socket /websocket/ai).
// A local stand-in for runs and tests: okhttp's MockWebServer on 127.0.0.1, state in memory per
// instance, seeded from stubs/server/seed.json.
package com.dalrovel.student.stub

import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/** Who may call a route: anyone, anyone (user when a valid token comes), or a signed-in user. */
enum class Auth { NONE, USER }

/** A failure answered inside the envelope (HTTP [http], body {code, msg}). */
class Fail(val msg: String, val code: Int = 500, val http: Int = 200) : RuntimeException(msg)

/** A reply that is not an envelope (file bytes). */
class Raw(val response: MockResponse)

class User(val id: String, val phone: String) {
    /** Per-user collections (favourites, talents, orders ...), created on first use. */
    val lists = HashMap<String, MutableList<JSONObject>>()
    val objs = HashMap<String, JSONObject>()
    fun list(name: String) = lists.getOrPut(name) { ArrayList() }
    fun obj(name: String) = objs.getOrPut(name) { JSONObject() }
}

/** One request as the handlers see it: path parameters, query, JSON body, the signed-in user. */
class Call(val server: StandInServer, val params: Map<String, String>, val request: RecordedRequest, val body: JSONObject, val user: User?) {
    /** A non-blank query value. */
    fun q(name: String): String? = request.requestUrl?.queryParameter(name)?.trim()?.takeIf { it.isNotEmpty() }
    fun qi(name: String, def: Int): Int = q(name)?.toDoubleOrNull()?.toInt() ?: def
    fun p(name: String): String = params[name].orEmpty()
    /** A non-blank body value as text. */
    fun b(name: String): String? = body.opt(name)?.takeIf { it != JSONObject.NULL }?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    val u: User get() = user ?: throw Fail(SIGNED_OUT, 401, 401)
    /** The multipart parts of an upload: name → (filename, bytes). */
    val parts: Map<String, Pair<String, ByteArray>> by lazy { multipart(request) }
}

const val SIGNED_OUT = "未登录或登录已失效"

class Route(val method: String, val parts: List<String>, val auth: Auth, val handler: Call.() -> Any?)

class StandInServer(private val seedPath: String = "stubs/server/seed.json") {
    private val server = MockWebServer()
    private val routes = ArrayList<Route>()
    private val lines = Collections.synchronizedList(ArrayList<String>())
    val log: List<String> get() = synchronized(lines) { lines.toList() }

    val seed: JSONObject by lazy { JSONObject(File(seedPath).readText()) }
    /** Seed lists that handlers change (copied, so the seed stays as read). */
    private val tables = HashMap<String, MutableList<JSONObject>>()
    fun table(name: String): MutableList<JSONObject> = tables.getOrPut(name) { objects(seed.arr(name)).map { it.copy() }.toMutableList() }

    private val users = LinkedHashMap<String, User>()
    /** Uploaded files: id → (name, bytes). */
    val files = HashMap<String, Pair<String, ByteArray>>()
    /** Requests without a token (AI quota of guests). */
    val guest = User("0", "")
    private val codes = HashMap<String, String>()
    private val access = HashMap<String, Pair<User, Boolean>>() // token → (user, expired)
    private val refresh = HashMap<String, User>()
    private var seq = 1000L
    private val random = java.util.Random()
    var baseUrl = ""
        private set

    init {
        authRoutes(); contentRoutes(); catalogRoutes(); schoolRoutes(); studentRoutes(); profileRoutes()
        reportRoutes(); payRoutes(); aiRoutes()
    }

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}"
        return baseUrl
    }

    fun close() {
        // An AI socket the app left open may keep MockWebServer's queue busy; the port is closed either way.
        runCatching { server.shutdown() }
    }

    @Synchronized fun smsCode(phone: String): String? = codes[phone]

    @Synchronized fun expireAccessTokens() {
        access.replaceAll { _, v -> v.first to true }
    }

    /** Publishes a new app version, as a release would; the version check then reports it. */
    @Synchronized fun publishVersion(versionCode: Int, versionName: String) {
        seed.getJSONObject("appVersion").put("versionCode", versionCode).put("versionName", versionName)
    }

    /** Test-only: marks the order paid (nothing in the HTTP API can). */
    @Synchronized fun markOrderPaid(orderId: String) {
        val (user, order) = findOrder(orderId) ?: throw IllegalArgumentException("no order $orderId")
        order.put("status", "paid").put("paid_at", now()).put("transactionId", "TEST_${System.currentTimeMillis()}")
        timeline(order, "支付成功")
        val product = order.s("productId")
        if (product.startsWith("member")) user.obj("member").put("tier", product).put("expire", day(30))
    }

    private fun findOrder(orderId: String): Pair<User, JSONObject>? =
        users.values.firstNotNullOfOrNull { u -> u.list("orders").firstOrNull { it.s("orderId") == orderId }?.let { u to it } }

    fun note(line: String) { lines.add(line) }

    // ----- routing -----
    fun route(method: String, path: String, auth: Auth = Auth.NONE, handler: Call.() -> Any?) {
        routes.add(Route(method, path.trim('/').split('/'), auth, handler))
    }
    fun get(path: String, auth: Auth = Auth.NONE, h: Call.() -> Any?) = route("GET", path, auth, h)
    fun post(path: String, auth: Auth = Auth.NONE, h: Call.() -> Any?) = route("POST", path, auth, h)
    fun put(path: String, auth: Auth = Auth.NONE, h: Call.() -> Any?) = route("PUT", path, auth, h)
    fun delete(path: String, auth: Auth = Auth.NONE, h: Call.() -> Any?) = route("DELETE", path, auth, h)

    private fun match(r: Route, method: String, segs: List<String>): Map<String, String>? {
        if (r.method != method || r.parts.size != segs.size) return null
        val out = HashMap<String, String>()
        r.parts.forEachIndexed { i, p -> if (p.startsWith("{")) out[p.trim('{', '}')] = segs[i] else if (p != segs[i]) return null }
        return out
    }

    @Synchronized private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl!!
        val method = req.method.orEmpty()
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        val path = segs.joinToString("/")
        val res = try {
            if (path == "websocket/ai") {
                note("$method /$path → 101")
                return MockResponse().withWebSocketUpgrade(AiSocket(this))
            }
            val candidates = routes.mapNotNull { r -> match(r, method, segs)?.let { r to it } }
            // A literal segment beats a parameter (favorites vs favorite/{id}).
            val (route, params) = candidates.minByOrNull { (r, _) -> r.parts.count { it.startsWith("{") } }
                ?: gone("接口不存在: $method /$path")
            // A token that is sent must be known and not expired; USER routes need one.
            val header = req.getHeader("Authorization").orEmpty()
            val user = if (header.isBlank()) null else access[header.removePrefix("Bearer ").trim()]?.takeIf { !it.second }?.first ?: throw Fail(SIGNED_OUT, 401, 401)
            if (route.auth == U && user == null) throw Fail(SIGNED_OUT, 401, 401)
            val text = req.body.clone().readUtf8()
            val body = if (text.trimStart().startsWith("{")) runCatching { JSONObject(text) }.getOrDefault(JSONObject()) else JSONObject()
            when (val out = route.handler(Call(this, params, req, body, user))) {
                is Raw -> out.response
                else -> envelope(200, 200, "操作成功", out)
            }
        } catch (f: Fail) {
            envelope(f.http, f.code, f.msg, null)
        } catch (e: Exception) {
            envelope(200, 500, e.message ?: e.toString(), null)
        }
        note("$method ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""} → ${res.status.substringAfter(' ').substringBefore(' ')}")
        return res
    }

    private fun envelope(http: Int, code: Int, msg: String, data: Any?): MockResponse {
        val o = JSONObject().put("code", code).put("msg", msg)
        if (data != null) o.put("data", json(data))
        return MockResponse().setResponseCode(http).setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString())
    }

    // ----- accounts and tokens -----
    fun userByPhone(phone: String): User = users.getOrPut(phone) { User((++seq).toString(), phone) }

    /** The SMS stand-in: a fresh code per phone, written to the log and stdout. */
    fun issueCode(phone: String) {
        val code = (100000 + random.nextInt(900000)).toString()
        codes[phone] = code
        note("SMS $phone code $code")
        println("[stand-in] SMS to $phone: $code")
    }

    fun checkCode(phone: String, code: String): Boolean = codes[phone] == code && code.isNotBlank()
    fun dropCode(phone: String) { codes.remove(phone) }

    fun issueTokens(user: User, refreshToken: String? = null): JSONObject {
        val at = "at-" + UUID.randomUUID()
        val rt = refreshToken ?: ("rt-" + UUID.randomUUID())
        access[at] = user to false
        refresh[rt] = user
        return JSONObject().put("access_token", at).put("refresh_token", rt).put("token_type", "bearer")
            .put("expires_in", 7200).put("scope", "server")
    }

    fun userByRefresh(token: String): User? = refresh[token]
    fun nextId(): Long = ++seq
    fun userById(id: String): User? = users.values.firstOrNull { it.id == id }
}

// ----- small JSON helpers shared by the handlers -----

fun objects(a: JSONArray?): List<JSONObject> = if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

fun strings(a: JSONArray?): List<String> = if (a == null) emptyList() else (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }

val U = Auth.USER
fun fail(msg: String): Nothing = throw Fail(msg)
fun gone(msg: String): Nothing = throw Fail(msg, 404, 404)
fun JSONObject.s(k: String): String = optString(k)
fun JSONObject.n(k: String, def: Int = 0): Int = optInt(k, def)
fun JSONObject.d(k: String, def: Double = Double.NaN): Double = optDouble(k, def)
fun JSONObject.copy() = JSONObject(toString())
fun JSONObject.arr(k: String): JSONArray? = optJSONArray(k)
fun JSONObject.o(k: String): JSONObject? = optJSONObject(k)
fun JSONObject.bool(k: String, def: Boolean = false): Boolean = optBoolean(k, def)
/** A new object with only [keys] of this one. */
fun JSONObject.pick(vararg keys: String): JSONObject = JSONObject().also { o -> keys.forEach { o.putOpt(it, opt(it)) } }

/** put() for Kotlin values (lists and maps become JSON arrays and objects). */
fun JSONObject.set(key: String, v: Any?): JSONObject = put(key, json(v))

fun obj(vararg kv: Pair<String, Any?>): JSONObject = JSONObject().apply { kv.forEach { (k, v) -> put(k, json(v)) } }

/** Kotlin values to org.json values. */
fun json(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is JSONObject, is JSONArray, is String, is Number, is Boolean -> v
    is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), json(x)) } }
    is Iterable<*> -> JSONArray().apply { v.forEach { put(json(it)) } }
    else -> v.toString()
}

/** Rows of one page plus total, in the keys listFrom/pagedFrom read. */
fun page(rows: List<JSONObject>, pageNum: Int, pageSize: Int): JSONObject {
    val size = pageSize.coerceIn(1, 500)
    val from = ((pageNum.coerceAtLeast(1) - 1) * size).coerceAtMost(rows.size)
    return obj("rows" to rows.subList(from, (from + size).coerceAtMost(rows.size)), "total" to rows.size,
        "pageNum" to pageNum, "pageSize" to size)
}

/** True when [word] is blank or found (ignoring case) in one of [keys] of [o]. */
fun hits(o: JSONObject, word: String?, vararg keys: String): Boolean =
    word.isNullOrBlank() || keys.any { o.s(it).contains(word, ignoreCase = true) }

/** True when [value] is blank, or [key] of [o] is blank, or either contains the other (北京 / 北京市). */
fun fits(o: JSONObject, key: String, value: String?): Boolean {
    if (value.isNullOrBlank()) return true
    val v = o.s(key)
    return v.isBlank() || v.contains(value) || value.contains(v)
}

fun now(laterMs: Long = 0): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + laterMs))
fun day(offset: Int = 0): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() + offset * 86_400_000L))

fun timeline(order: JSONObject, label: String) {
    val t = order.arr("timeline") ?: JSONArray().also { order.put("timeline", it) }
    t.put(obj("label" to label, "time" to now(), "text" to label))
}

/** A minimal multipart/form-data reader: part name → (filename, bytes). */
fun multipart(req: RecordedRequest): Map<String, Pair<String, ByteArray>> {
    val type = req.getHeader("Content-Type").orEmpty()
    val boundary = type.substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyMap()
    val raw = req.body.clone().readByteArray()
    val text = String(raw, Charsets.ISO_8859_1)
    val out = HashMap<String, Pair<String, ByteArray>>()
    for (chunk in text.split("--$boundary")) {
        val head = chunk.substringBefore("\r\n\r\n", "")
        if (head.isEmpty()) continue
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        val content = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        out[name] = file to content.toByteArray(Charsets.ISO_8859_1)
    }
    return out
}
