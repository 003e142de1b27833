package com.dalrovel.student.ui.legal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

// Numbered section heading such as "一、…"
private val chineseSection = Regex("^[一二三四五六七八九十]+、.+")

private fun parseRemoteLegal(obj: JSONObject, fallbackTitle: String): RemoteLegal? {
    val docTitle = obj.optString("title").ifBlank { fallbackTitle }
    val body = obj.optString("body").replace("\r\n", "\n").trim()
    // A blank body yields null, keeping the built-in text.
    if (body.isBlank()) return null
    val preamble = mutableListOf<String>()
    val sections = mutableListOf<LegalSection>()
    var head: String? = null
    val buffer = StringBuilder()
    fun flush() {
        val h = head ?: return
        // Serial is up to four characters after '、', so "一、总则" gives "总则"; if that part is blank,
        // the first four characters of the heading are used.
        val serial = h.substringAfter('、').trim().take(4).ifBlank { h.take(4) }
        sections += LegalSection(serial, h, buffer.toString().trim())
        buffer.clear()
    }
    body.lines().forEach { line ->
        val t = line.trim()
        // Only short lines count as headings; a numbered line over 40 characters stays body text.
        if (chineseSection.matches(t) && t.length <= 40) {
            flush()
            head = t
        } else if (head == null) {
            preamble += line
        } else {
            buffer.append(line).append('\n')
        }
    }
    // Emits the last section, which no following heading closes.
    flush()
    val intro = preamble.joinToString("\n").trim().takeIf { it.isNotBlank() }
    val parsedSections = if (sections.isNotEmpty()) sections else listOf(LegalSection("正文", docTitle, body))
    val updateDate = obj.optString("effectiveDate").take(10)
    val publishDate = obj.optString("publishTime").ifBlank { obj.optString("updateTime") }.take(10)
    val version = obj.optString("versionNo")
    val dateLine = buildList {
        if (publishDate.isNotBlank()) add("更新日期：$publishDate")
        if (updateDate.isNotBlank()) add("生效日期：$updateDate")
        if (version.isNotBlank()) add("v$version")
    }.joinToString("　").ifBlank { "更新日期：2026年3月1日　生效日期：2026年3月8日" }
    // The intro is kept only when headings were found; otherwise the whole body already sits in
    // the single fallback section and would appear twice.
    return RemoteLegal(docTitle, dateLine, intro.takeIf { sections.isNotEmpty() }, parsedSections)
}

@Composable
fun LegalTextScreen(title: String, body: String, showAgreement: Boolean = false, onAction: (() -> Unit)? = null, client: ApiClient? = null, onBack: () -> Unit) {
    // Compares by reference, so only the constant itself matches, not equal text.
    val agreement = title.contains("协议") || title.contains("Agreement", true) || body === USER_AGREEMENT_TEXT
    val sections = if (agreement) USER_AGREEMENT_SECTIONS else PRIVACY_POLICY_SECTIONS
    val fallbackTitle = if (agreement) "徳学志愿宝用户协议" else "徳学志愿宝隐私政策"
    val fallbackIntro =
        if (agreement) "欢迎使用徳学志愿宝（以下简称「本平台」或「本应用」）。本协议是您与示例科技有限公司之间就使用本平台升学规划、院校专业查询、志愿智能推荐、兴趣分析及在线问答等服务所订立的协议。请您在使用前仔细阅读。"
        else null
    var remote by remember { mutableStateOf<RemoteLegal?>(null) }
    LaunchedEffect(agreement, client) {
        val api = client ?: return@LaunchedEffect
        val slug = if (agreement) "user-agreement" else "privacy-policy"
        // Any request or parse failure leaves remote null, so the built-in sections stay shown.
        remote = runCatching { parseRemoteLegal(api.siteContentDetail("legal", slug), fallbackTitle) }.getOrNull()
    }
    val legal = remote
    LegalHighScreen(
        title = title,
        docTitle = legal?.docTitle ?: fallbackTitle,
        dateLine = legal?.dateLine ?: "更新日期：2026年3月1日　生效日期：2026年3月8日",
        intro = if (legal != null) legal.intro else fallbackIntro,
        sections = legal?.sections ?: sections,
        isLoading = legal == null,
        showAgreement = showAgreement,
        onAction = onAction,
        onBack = onBack,
    )
}
