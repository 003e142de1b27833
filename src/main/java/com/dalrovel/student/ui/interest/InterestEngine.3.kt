package com.dalrovel.student.ui.interest

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Interest assessment engine: stage and category lookups, question banks,
 * and the saved hobbies, results, history, draft and portrait handling.
 */
object InterestEngine {
    private const val keyResult = "last_result"
    private const val keyHistory = "history"
    private const val keyDraft = "draft"
    private const val keyHobbies = "collected_hobbies"
    private const val historyMax = 8

    /**
     * Sixteen items, two for each of the eight intelligence keys.
     */
    private val miQs by lazy {
        listOf(
            q(901, "linguistic", "喜欢写作、讲故事、辩论或背诗词", "多元智能", false),
            q(902, "logical", "喜欢找规律、算题、编程或棋类推理", "多元智能", false),
            q(903, "spatial", "看地图、画画、搭积木、想立体结构很顺", "多元智能", false),
            q(904, "bodily", "学舞蹈、球类或手作动作记得很快", "多元智能", false),
            q(905, "musical", "对旋律、节拍敏感，爱哼歌或学乐器", "多元智能", false),
            q(906, "interpersonal", "能很快察觉同学情绪并协调关系", "多元智能", false),
            q(907, "intrapersonal", "喜欢独处反思，清楚自己的长短板", "多元智能", false),
            q(908, "naturalistic", "对动植物、天气、户外观察很有兴趣", "多元智能", false),
            q(909, "linguistic", "语文/英语课表达让我有成就感", "多元智能", false),
            q(910, "logical", "数学或信息课难题我愿意多钻", "多元智能", false),
            q(911, "spatial", "美术设计或几何图形我上手快", "多元智能", false),
            q(912, "bodily", "体育课或劳技动手我表现更好", "多元智能", false),
            q(913, "musical", "音乐课或节拍游戏让我放松又专注", "多元智能", false),
            q(914, "interpersonal", "小组活动里我常是沟通桥梁", "多元智能", false),
            q(915, "intrapersonal", "写日记或自我复盘能帮我调整状态", "多元智能", false),
            q(916, "naturalistic", "博物馆自然展或户外课我记得最牢", "多元智能", false)
        )
    }

    fun stages(): List<JSONObject> = listOf(
        stage("primary", "小学探索", "6-12岁", "玩中发现优势潜能", "🎨", 8, 12),
        stage("xiaoshengchu", "小升初定向", "小学高年级", "学科兴趣 + 才艺特长", "📚", 8, 12),
        stage("junior", "初中特长", "12-15岁", "轻量职业倾向 + 特长路径", "🏅", 10, 12),
        stage("senior", "高中职业兴趣", "15-18岁", "Holland RIASEC，对接专业志愿", "🎓", 12, 18)
    )

    fun specialtyTypes(): List<JSONObject> = listOf(
        stage("holland", "霍兰德职业兴趣", "职业", "RIASEC 专业与职业方向", "🎯", 10, 18),
        stage("mbti", "学习风格观察", "风格", "内外向/感知判断等学习偏好", "🧠", 8, 12),
        stage("values", "价值观动机", "动机", "成就/安定/自主等升学动机", "💎", 8, 12),
        stage("subject", "学科偏好测评", "选科", "物化生/史地政等选科参考", "📐", 8, 12),
        stage("career", "职业锚快测", "职业", "技术/管理/服务等职业锚点", "⚓", 8, 12),
        stage("mi", "多元智能观察", "潜能", "语言/逻辑/空间等智能优势", "🌈", 10, 16)
    )

    // Maps aliases to canonical stage codes; unknown values fall back to "primary".
    fun normalize(raw: String?): String = when ((raw ?: "primary").trim().lowercase()) {
        "zhongkao", "middle", "junior" -> "junior"
        "gaokao", "high", "senior" -> "senior"
        "riasec", "holland", "holland_interest" -> "holland"
        "style", "learning", "learning_style", "mbti" -> "mbti"
        "motivation", "value", "values" -> "values"
        "xuanke", "subjects", "subject_pref", "subject" -> "subject"
        "anchor", "career_anchor" -> "career"
        "multiple_intelligence", "gardner", "multi", "mi" -> "mi"
        "primary" -> "primary"
        "xiaoshengchu" -> "xiaoshengchu"
        in listOf("primary", "xiaoshengchu", "junior", "senior", "holland", "mbti", "values", "subject", "career", "mi") -> raw!!.trim().lowercase()
        else -> "primary"
    }

    fun questions(stageRaw: String): List<JSONObject> = when (normalize(stageRaw)) {
        "primary" -> primaryQs
        "xiaoshengchu" -> xscQs
        "junior" -> juniorQs
        "senior" -> seniorQs
        "holland" -> seniorQs
        "mbti" -> mbtiQs
        "values" -> valuesQs
        "subject" -> subjectQs
        "career" -> careerQs
        "mi" -> miQs
        else -> primaryQs
    }

    fun saveHobbies(ctx: Context, hobbies: List<String>) {
        prefs(ctx).edit().putString(keyHobbies, JSONArray(hobbies).toString()).apply()
    }

    fun loadHobbies(ctx: Context): List<String> {
        val raw = prefs(ctx).getString(keyHobbies, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i -> arr.optString(i).takeIf { it.isNotBlank() } }
        } catch (_: Exception) { emptyList() }
    }

    fun saveResult(ctx: Context, result: JSONObject, appendHistory: Boolean = true) {
        prefs(ctx).edit().putString(keyResult, result.toString()).apply()
        // updateLatestResult passes false, so re-saving the same assessment overwrites the newest
        // history entry instead of adding a second one.
        if (appendHistory) appendHistory(ctx, result) else replaceLatestHistory(ctx, result)
        // Clearing the draft comes last, after both the result and the history are written.
        clearDraft(ctx)
    }

    fun updateLatestResult(ctx: Context, result: JSONObject) {
        saveResult(ctx, result, appendHistory = false)
    }

    private fun replaceLatestHistory(ctx: Context, result: JSONObject) {
        val list = loadHistory(ctx).toMutableList()
        // With no history yet, replacing degrades to appending so the result still appears in
        // history.
        if (list.isEmpty()) {
            appendHistory(ctx, result); return
        }
        // Index 0 is the newest entry because appendHistory inserts at the front.
        list[0] = result
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        prefs(ctx).edit().putString(keyHistory, arr.toString()).apply()
    }

    /**
     * Works on a copy of local, so the caller's object is left unchanged.
     */
    fun mergeServer(local: JSONObject, server: JSONObject): JSONObject {
        val out = JSONObject(local.toString())
        // Only non-blank server strings overwrite local ones, so a partial server reply cannot
        // erase a locally computed field.
        for (k in listOf("portrait", "growthAdvice", "parentTips", "aiNarrative", "description", "mbtiCode", "styleSummary", "subjectCombo", "subjectSummary", "careerAnchorName", "careerSummary", "hollandCode")) {
            val v = server.optString(k)
            if (v.isNotBlank()) out.put(k, v)
        }
        // Empty or missing server arrays keep the local array.
        for (arrKey in listOf("valueProfile", "topIntelligences", "resultTags", "nextMilestones")) {
            val v = server.optJSONArray(arrKey)
            if (v != null && v.length() > 0) out.put(arrKey, v)
        }
        // aiSource is always set on the result, defaulting to "dashscope" when the server sends
        // none or a blank value.
        out.put("aiSource", server.optString("aiSource").ifBlank { "dashscope" })
        return out
    }

    fun loadResult(ctx: Context): JSONObject? =
        prefs(ctx).getString(keyResult, null)?.let { try { JSONObject(it) } catch (_: Exception) { null } }

    fun loadHistory(ctx: Context): List<JSONObject> {
        val raw = prefs(ctx).getString(keyHistory, null) ?: return emptyList()
        return try {
            val arr = org.json.JSONArray(raw)
            (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i) }
        } catch (_: Exception) { emptyList() }
    }

    private fun appendHistory(ctx: Context, result: JSONObject) {
        val hist = loadHistory(ctx).toMutableList()
        hist.add(0, result)
        // Newest first, capped at historyMax: with 8 stored, adding one drops the oldest.
        val trimmed = hist.take(historyMax)
        val arr = JSONArray()
        trimmed.forEach { arr.put(it) }
        prefs(ctx).edit().putString(keyHistory, arr.toString()).apply()
    }

    fun saveDraft(ctx: Context, stage: String, index: Int, answers: Map<String, String>) {
        val ansObj = JSONObject()
        answers.forEach { (k, v) -> ansObj.put(k, v) }
        val payload = JSONObject()
            .put("stage", stage).put("index", index).put("answers", ansObj)
            .put("updatedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))
        prefs(ctx).edit().putString(keyDraft, payload.toString()).apply()
    }

    fun loadDraft(ctx: Context): Triple<String, Int, Map<String, String>>? {
        val raw = prefs(ctx).getString(keyDraft, null) ?: return null
        return try {
            val obj = JSONObject(raw)
            val stage = obj.optString("stage")
            val index = obj.optInt("index")
            val ansObj = obj.optJSONObject("answers") ?: JSONObject()
            val ans = mutableMapOf<String, String>()
            // Non-string answer values come back as their string form.
            ansObj.keys().forEach { k -> ans[k] = ansObj.optString(k) }
            // A blank or missing stage means no usable draft. A missing index reads as 0.
            if (stage.isBlank()) null else Triple(stage, index, ans)
        } catch (_: Exception) { null }
    }

    fun clearDraft(ctx: Context) {
        prefs(ctx).edit().remove(keyDraft).apply()
    }

    fun portraitSummary(ctx: Context): PortraitSummary? {
        val r = loadResult(ctx)
        // With no saved result, the summary falls back to collected hobbies, showing at most four.
        // It returns null when neither exists.
        if (r == null) {
            val hobbies = loadHobbies(ctx)
            if (hobbies.isEmpty()) return null
            return PortraitSummary(
                "已收集 ${hobbies.size} 个爱好",
                hobbies.take(4).joinToString(" · ")
            )
        }
        val raw = r.optString("primaryType")
        // Unmapped type codes are shown as stored.
        val primary = dimNames[raw] ?: raw
        // A missing score shows as 0.
        val score = r.optInt("primaryScore")
        // Saved hobbies are used when the result carries no topHobbies.
        val top = jsonStringList(r.opt("topHobbies")).ifEmpty { loadHobbies(ctx) }
        val isHobbies = r.optString("reportSource") == "hobbies"
        val holland = r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { "Holland $it" }
        val sub = listOfNotNull(
            if (isHobbies) "兴趣标签报告" else null,
            holland,
            top.take(3).joinToString(" · ").takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        // When the result has no source tag, Holland code or hobbies, the subtitle falls back to a
        // fixed prompt.
        return PortraitSummary("主导：$primary（$score）", sub.ifBlank { "查看完整兴趣报告" })
    }

    fun stageName(code: String): String {
        val c = normalize(code)
        return (stages() + specialtyTypes()).firstOrNull { it.optString("code") == c }?.optString("name") ?: code
    }

    fun completedStages(ctx: Context): Set<String> {
        val set = mutableSetOf<String>()
        // normalize maps a missing or blank stage to "primary", so such entries count as primary.
        loadHistory(ctx).forEach { set += normalize(it.optString("stage")) }
        loadResult(ctx)?.let { set += normalize(it.optString("stage")) }
        return set.filter { it.isNotBlank() }.toSet()
    }
}
