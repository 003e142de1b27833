/*
 * Rewrites a raw AI answer into basic Markdown in two passes. First, string replacements put each
 * emoji marker, circled digit and keycap digit on its own line, and insert a blank line after
 * Chinese sentence-ending punctuation that comes before a heading or label. Then each line is
 * classified: 📌 and 💡 lines become "##" headings, other marker lines become "-" bullets, and digit
 * lines become numbered items. Long prose with two or more sentences is split at "。", runs of
 * blank lines collapse to one, and the result is trimmed.
 */
package com.dalrovel.student.ui.ai

/**
 * AI 回答排版：客户端分段并转为基础 Markdown 样式。
 */
object AiAnswerFormatter {
    /** 规范化 + 结构化 Markdown（分段、标题、列表） */
    fun normalize(raw: String): String {
        var s = raw.replace("\r\n", "\n").replace("\r", "\n")
        // Each marker gets a newline before it and a space after it, so "好✅对" becomes "好\n✅ 对"; a
        // marker already at a line start leaves an empty line, which the blank-line handling later
        // collapses.
        for (marker in listOf("✅", "❌", "📌", "⚠️", "💡", "🔍", "📍", "⭐", "🌟", "👉", "▪️", "•")) {
            s = s.replace(marker, "\n$marker ")
        }
        // "$1" is the matched circled or keycap digit, so "②" becomes "\n② ".
        s = s.replace(Regex("([①②③④⑤⑥⑦⑧⑨⑩]|[0-9]️⃣)"), "\n$1 ")
        // 中文句末标点后紧跟标题/标签时插入空行分段
        s = Regex(
            "([。！？；])\\s*(?=\\*\\*|✅|❌|📌|⚠️|💡|#{1,3}\\s|[①②③④⑤⑥⑦⑧⑨⑩]|[0-9]️⃣)",
        ).replace(s, "$1\n\n")
        val lines = mutableListOf<String>()
        for (rawLine in s.split("\n")) {
            var line = rawLine.trim()
            if (line.isEmpty()) {
                // Only one blank entry is added per run of empty lines, so three empty lines in a
                // row add a single "".
                if (lines.lastOrNull() != "") lines.add("")
                continue
            }
            val emojiLabel = Regex(
                "^(✅|❌|📌|⚠️|💡|🔍|📍|⭐|🌟|👉|▪️|•)\\s*",
            ).find(line)
            if (emojiLabel != null) {
                val emoji = emojiLabel.groupValues[1]
                val body = line.removePrefix(emojiLabel.value).trim()
                line = when (emoji) {
                    "📌", "💡" -> if (body.isEmpty()) "## $emoji" else "## $emoji $body"
                    else -> if (body.isEmpty()) "- $emoji" else "- $emoji $body"
                }
                lines.add(line)
                continue
            }
            val circled = Regex("^([①②③④⑤⑥⑦⑧⑨⑩])\\s*(.*)").find(line)
            if (circled != null) {
                // "⑩" maps to "10", so "⑩ 总结" becomes "10. 总结".
                val n = mapOf(
                    "①" to "1", "②" to "2", "③" to "3", "④" to "4", "⑤" to "5",
                    "⑥" to "6", "⑦" to "7", "⑧" to "8", "⑨" to "9", "⑩" to "10",
                )[circled.groupValues[1]] ?: "1"
                line = "$n. ${circled.groupValues[2].trim()}"
                lines.add(line)
                continue
            }
            // A keycap line such as "3️⃣ 复习" becomes "3. 复习".
            val keycap = Regex("^([0-9])️⃣\\s*(.*)").find(line)
            if (keycap != null) {
                val n = keycap.groupValues[1]
                val rest = keycap.groupValues[2].trim()
                line = "$n. $rest"
                lines.add(line)
                continue
            }

            // Lines that already look like headings, bullets or numbered items ("1." or "1、") pass
            // through unchanged.
            if (line.startsWith("#") || line.startsWith("-") || Regex("^\\d+[\\.、]").containsMatchIn(line)) {
                lines.add(line)
                continue
            }

            // 正文过长时自动按句号拆短句
            if (line.length > 90 && line.contains("。")) {
                val parts = line.split("。").map { it.trim() }.filter { it.isNotEmpty() }
                if (parts.size >= 2) {
                    parts.forEachIndexed { i, p ->
                        lines.add(p + if (i < parts.lastIndex || line.endsWith("。")) "。" else "")
                        if (i < parts.lastIndex) lines.add("")
                    }
                    continue
                }
            }
            lines.add(line)
        }
        // A blank entry that follows another blank is dropped, and trim removes leading and
        // trailing blank lines.
        return lines
            .filterIndexed { i, v -> v.isNotEmpty() || lines.getOrNull(i - 1) != "" }
            .joinToString("\n")
            .trim()
    }

    /** 提示模型按结构化 Markdown 输出 */
    const val PROMPT_STYLE_HINT =
        "\n\n【回答排版要求】请用清晰 Markdown 输出：用 ## 小标题分段；要点用 - 列表；关键结论加粗；段落之间空行；不要把全文挤成一大段。"
}
