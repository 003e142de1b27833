/*
 * Renders an AI answer string as a Compose column of styled blocks. The text is normalized and
 * split line by line into MdBlock values by parseBlocks. Each block becomes a heading, a dot
 * bullet, a numbered badge row, a tinted callout row or a paragraph. Every block's text passes
 * through buildInline, which turns bold markers and bracket links into AnnotatedString styling.
 * Clicking a link posts its target through navigateFromAiAnchor.
 */
package com.dalrovel.student.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import android.content.Context
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import com.dalrovel.student.notify.NotifyRouteBus
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

/**
 * AI 回答渲染器
 *
 *  - 行解析：处理 `## 标题`、`- 列表`、`1. 有序`、`---` 分隔线、`**加粗**`
 *  - 兼容未闭合 `**` 兜底
 *  - 以 ✅/❌/⚠️ 开头的列表项高亮为提示块
 *  - `[文字](目标)` 为站内链接，点击打开目标页面
 */
@Composable
fun AiMarkdownText(text: String, color: Color, modifier: Modifier = Modifier) {
    // Parsing is remembered per text only, so a recomposition with a new color reuses the blocks;
    // color is applied later, in buildInline.
    val blocks = remember(text) { parseBlocks(AiAnswerFormatter.normalize(text)) }
    val context = LocalContext.current
    // Every link span in every block shares this one callback, which captures the current Context.
    val onLink: (String) -> Unit = { target -> navigateFromAiAnchor(context, target) }
    Column(modifier.fillMaxWidth()) {
        blocks.forEach { b ->
            when (b) {
                is MdBlock.Heading -> Text(
                    buildInline(b.text, color, boldDefault = true, onLink = onLink),
                    Modifier.padding(top = 8.dp, bottom = 4.dp),
                    color = color,
                    fontSize = if (b.level == 1) 17.sp else if (b.level == 2) 16.sp else 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 24.sp,
                )
                is MdBlock.Bullet -> Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    // The 6dp primary-colored dot is pushed down 8dp so it sits beside the first
                    // text line rather than the row's top edge.
                    Spacer(Modifier.padding(top = 8.dp).size(6.dp).clip(CircleShape).background(ZybColors.primary))
                    Spacer(Modifier.width(8.dp))
                    Text(buildInline(b.text, color, onLink = onLink), Modifier.weight(1f), color = color, fontSize = 15.sp, lineHeight = 23.sp)
                }
                is MdBlock.Numbered -> Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    // The badge shows the number exactly as written in the source, e.g. "3" from
                    // "3、", without renumbering the list.
                    Box(
                        Modifier.padding(top = 2.dp).size(20.dp).clip(CircleShape).background(ZybColors.primary),
                        contentAlignment = Alignment.Center,
                    ) { Text(b.num, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
                    Spacer(Modifier.width(8.dp))
                    Text(buildInline(b.text, color, onLink = onLink), Modifier.weight(1f), color = color, fontSize = 15.sp, lineHeight = 23.sp)
                }
                is MdBlock.Callout -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(calloutBg(b.icon))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(b.icon, fontSize = 14.sp)
                    Spacer(Modifier.width(8.dp))
                    Text(buildInline(b.text, color, onLink = onLink), Modifier.weight(1f), color = color, fontSize = 14.5.sp, lineHeight = 21.sp)
                }
                is MdBlock.Paragraph -> Text(
                    buildInline(b.text, color, onLink = onLink),
                    Modifier.padding(vertical = 4.dp),
                    color = color, fontSize = 15.sp, lineHeight = 23.sp,
                )
            }
        }
    }
}

private fun calloutBg(icon: String): Color = when (icon) {
    "✅" -> Color(0xFFE6F7EC)
    "❌", "⚠️" -> Color(0xFFFFF0EE)
    else -> ZybColors.primary.copy(alpha = 0.08f)
}

/**
 * The checks run in a fixed order, and the first match wins. So "- 1. x" becomes a bullet and
 * never a numbered item.
 */
private fun parseBlocks(raw: String): List<MdBlock> {
    val out = mutableListOf<MdBlock>()
    raw.lines().forEach { line0 ->
        val line = line0.trimEnd()
        // Blank lines are dropped, so consecutive non-blank lines become separate blocks and
        // spacing comes only from each block's padding.
        if (line.isBlank()) return@forEach
        // 分隔线 ---
        if (Regex("^\\s*([-*_])\\1{2,}\\s*$").matches(line)) return@forEach
        // 单独的 ** 行 → 跳过
        if (line.trim() == "**") return@forEach
        // 标题
        Regex("^(#{1,3})\\s+(.*)").find(line)?.let {
            // The level is the count of '#', from 1 to 3. "#### x" fails the whitespace check
            // after three '#', so it falls through to a paragraph.
            out += MdBlock.Heading(it.groupValues[1].length, it.groupValues[2].trim()); return@forEach
        }
        // 列表 - / *
        Regex("^[-*]\\s+(.*)").find(line)?.let {
            // A bullet needs whitespace after '-' or '*'. This way "**bold** text" is not taken as
            // a list item.
            val content = it.groupValues[1].trim()
            // 若以 ✅/❌/⚠️ 开头做高亮
            Regex("^(✅|❌|⚠️)\\s*(.*)").find(content)?.let { m ->
                out += MdBlock.Callout(m.groupValues[1], if (m.groupValues[2].isNotBlank()) m.groupValues[2] else content)
                // If nothing follows the icon, the whole content is kept as the text, so "- ✅"
                // gives Callout("✅", "✅").
                return@forEach
            }
            out += MdBlock.Bullet(content); return@forEach
        }
        // 有序 1. / 1、
        Regex("^(\\d+)[.、]\\s+(.*)").find(line)?.let {
            // Whitespace is required after the dot, so "3.5 kg" is not numbered: '5' follows the
            // dot.
            out += MdBlock.Numbered(it.groupValues[1], it.groupValues[2].trim()); return@forEach
        }
        // Only trailing whitespace was trimmed, so a paragraph keeps any leading indentation.
        out += MdBlock.Paragraph(line)
    }
    // When every line was skipped, e.g. raw "---", the raw text is shown as one paragraph, so the
    // column is never empty.
    if (out.isEmpty()) out += MdBlock.Paragraph(raw)
    return out
}

/** 内联 **加粗** 渲染；未成对的 ** 容错去掉 */
private fun buildInline(
    raw: String,
    color: Color,
    boldDefault: Boolean = false,
    onLink: ((String) -> Unit)? = null,
): AnnotatedString {
    val cleaned = run {
        // An odd count of "**" means one marker is unpaired. The lookahead removes only the last
        // one, e.g. "a **b** c **d" becomes "a **b** c d".
        val odd = Regex("\\*\\*").findAll(raw).count() % 2 == 1
        if (odd) Regex("\\*\\*(?!.*\\*\\*)").replaceFirst(raw, "") else raw
    }
    return buildAnnotatedString {
        var i = 0
        // The three alternatives are **bold**, __bold__ and [label](target). A target may not
        // contain ')' or whitespace, and the lazy groups stop at the nearest closer.
        val re = Regex("\\*\\*(.+?)\\*\\*|__(.+?)__|\\[(.+?)\\]\\(([^)\\s]+)\\)")
        re.findAll(cleaned).forEach { m ->
            if (m.range.first > i) {
                pushStyle(SpanStyle(color = color, fontWeight = if (boldDefault) FontWeight.Bold else FontWeight.Normal))
                append(cleaned.substring(i, m.range.first))
                pop()
            }
            // Exactly one alternative matched, so the first non-blank group holds its inner text.
            val content = m.groupValues[1].ifBlank { m.groupValues[2] }.ifBlank { m.groupValues[3] }
            val target = m.groupValues[4]
            // Bold matches leave group 4 empty and go to the else branch. Without onLink, a link
            // shows only its label in the emphasis style, and its target is dropped.
            if (target.isNotEmpty() && onLink != null) {
                // 站内链接：下划线主色，点击交给 onLink
                withLink(LinkAnnotation.Clickable(target) { onLink(target) }) {
                    pushStyle(SpanStyle(color = ZybColors.primary, textDecoration = TextDecoration.Underline))
                    append(content)
                    pop()
                }
            } else {
                pushStyle(SpanStyle(color = ZybColors.deepBlue, fontWeight = FontWeight.SemiBold))
                append(content)
                pop()
            }
            // The match range is inclusive, so the next plain segment starts one past its last
            // index.
            i = m.range.last + 1
        }
        // Any text after the final match, or the whole string when nothing matched, is appended in
        // the base style.
        if (i < cleaned.length) {
            pushStyle(SpanStyle(color = color, fontWeight = if (boldDefault) FontWeight.Bold else FontWeight.Normal))
            append(cleaned.substring(i))
            pop()
        }
    }
}

/**
 * 打开 AI 回答里的站内链接：目标交给根导航的路由总线（与通知点击同一路径），
 * 例如 "university"、"recommend"、"helpVideos:3"、"report:<taskId>"。
 */
internal fun navigateFromAiAnchor(context: Context, target: String) {
    // The target string is posted unchanged; routing it is left to NotifyRouteBus.
    NotifyRouteBus.post(target)
}
