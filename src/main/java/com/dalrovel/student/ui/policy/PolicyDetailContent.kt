/*
 * Renders one policy record, given as a JSON object, as a column of Compose text: title, a tag
 * row, summary, key points, a source line with open and copy actions, and a closing note. The
 * class is itself a composable lambda, so an instance can be passed wherever a @Composable () ->
 * Unit is expected. Each invocation reads fields from the JSON through str and shows labels
 * through localized with the held context.
 */
package com.dalrovel.student.ui.policy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n.tz as localized
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import org.json.JSONArray
import org.json.JSONObject

internal class PolicyDetailContent(
    private val detail: JSONObject,
    private val context: Context,
    private val uriHandler: UriHandler
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Text(str(detail, "title"), color = ZybColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      // Blank province or city values are dropped before tagging, so a record with only a city
      // shows one tag; each shown value is also passed through localized.
      listOf(str(detail, "province"), str(detail, "city")).filter { it.isNotBlank() }.forEach { PolicyTag(localized(context, it), nav = true) }
      // A missing or non-positive policyYear becomes 0 and is filtered out, so no year tag
      // appears; a value of 2024 shows the tag "2024".
      detail.optInt("policyYear", 0).takeIf { it > 0 }?.let { PolicyTag(it.toString(), nav = true) }
      if (detail.optBoolean("doubtful", false)) PolicyTag(localized(context, "存疑"), warn = true)
    }
    // The summary box appears only for non-blank text, drawn on the current palette's cardAlt
    // colour.
    str(detail, "summary").takeIf { it.isNotBlank() }?.let { Text(it, Modifier.fillMaxWidth().background(LocalAppearancePalette.current.cardAlt, RoundedCornerShape(8.dp)).padding(10.dp), ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp) }
    (detail.optJSONArray("keyPoints") ?: JSONArray()).takeIf { it.length() > 0 }?.let { points ->
      Text(localized(context, "政策要点"), Modifier.padding(top = 8.dp), ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
      for (i in 0 until points.length()) {
        // Entries that are not JSON objects are skipped, while the index still runs over the full
        // array length.
        val point = points.optJSONObject(i) ?: continue
        Column(Modifier.padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
          Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(str(point, "label"), color = ZybColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (point.optBoolean("doubtful", false)) PolicyTag(localized(context, "存疑"), warn = true)
          }
          Text(str(point, "value"), color = Color(0xFF334155), fontSize = 14.sp, lineHeight = 22.sp)
          // The quote line appears only when non-blank, prefixed by the localized label and a
          // full-width colon.
          str(point, "quote").takeIf { it.isNotBlank() }?.let { Text("${localized(context, "原文")}：$it", Modifier.fillMaxWidth().background(LocalAppearancePalette.current.cardAlt, RoundedCornerShape(6.dp)).padding(8.dp), ZybColors.textMuted, fontSize = 12.sp, lineHeight = 18.sp) }
        }
      }
    }
    val sourceUrl = str(detail, "sourceUrl")
    // Source name and publish date are joined by a space after blanks are removed; if both are
    // blank, the line shows the label and colon alone.
    Text("${localized(context, "来源")}：${listOf(str(detail, "sourceName"), str(detail, "publishDate")).filter { it.isNotBlank() }.joinToString(" ")}", Modifier.padding(top = 8.dp), ZybColors.textMuted, fontSize = 12.sp)
    // The open and copy actions are shown only when sourceUrl is non-blank.
    if (sourceUrl.isNotBlank()) Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
      // Any exception thrown by openUri is discarded, so a failed open has no visible effect.
      Text(localized(context, "打开原文"), Modifier.clickable { runCatching { uriHandler.openUri(sourceUrl) } }, ZybColors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
      // Puts the URL on the system clipboard as plain text labelled "policy", then confirms with a
      // short toast.
      Text(localized(context, "复制原文链接"), Modifier.clickable {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("policy", sourceUrl))
        Toast.makeText(context, localized(context, "链接已复制"), Toast.LENGTH_SHORT).show()
      }, ZybColors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    // This note is always shown last, whatever the record contains.
    Text(localized(context, "要点由系统从原文整理并经人工审核，具体以原文为准。"), Modifier.padding(top = 8.dp), ZybColors.textMuted, fontSize = 12.sp)
  }
}
