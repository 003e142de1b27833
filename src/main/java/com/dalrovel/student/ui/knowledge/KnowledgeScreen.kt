/*
 * Displays the user's personal knowledge base: counts, an advice text and a text listing of
 * entries, plus a field to add a note and a field to search. The nested reload function runs four
 * ApiClient calls in order and writes the results into remembered Compose state, which the layout
 * reads. Adding a note calls reload again afterwards. Searching rewrites only the listing text.
 * Errors go into a status line instead of being thrown.
 */
package com.dalrovel.student.ui.knowledge

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import kotlinx.coroutines.launch

@Composable
fun KnowledgeScreen(api: ApiClient, onBack: () -> Unit) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes
    LocalUiLocale.current
    // The stats text holds a loading message until the first successful reload replaces it.
    var stats by remember { mutableStateOf(L10n.tz(context, "加载中…")) }
    var advice by remember { mutableStateOf("") }
    var items by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // The calls run in this order, with createKnowledgeBase first every time. If one call throws,
    // the later calls are skipped, so fields already updated keep their new values and the rest
    // keep their old ones, while status takes the message.
    suspend fun reload() {
        try {
            api.createKnowledgeBase()
            val s = api.knowledgeStats()
            stats = L10n.tz(context, "条目 {0} · 分类 {1} · 今日 {2}", s.optInt("total"), s.optInt("categoryCount"), s.optInt("todayCount"))
            val a = api.knowledgeAdvice()
            advice = a.str("adviceText", "advice")
            val rows = api.knowledgeList()
            // Each row becomes a title line plus the first 120 characters of its content. Rows are
            // separated by a blank line, and a blank title gets a default label. For example,
            // three rows give three blocks, and an empty result shows the empty-library message.
            items = rows.joinToString("\n\n") { "${it.str("title").ifBlank{L10n.tz(context, "知识条目")}}\n${it.str("content", "text").take(120)}" }.ifBlank { L10n.tz(context, "还没有记录。完成推荐或兴趣测评后会自动写入。") }
            // The error line is cleared only after every step above has succeeded.
            status = ""
        } catch (e: Exception) { status = e.message ?: L10n.tz(context, "加载失败") }
    }
    // Because the key is Unit, this load runs once when the screen enters composition and not on
    // each recomposition.
    LaunchedEffect(Unit) { reload() }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text(L10n.tz(context, "个人知识库")) })
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).tabBarScrollClearance(enabled = true)) {
            Text(L10n.tz(context, "成绩、兴趣和志愿推荐只存在你自己的库里。"), fontSize = 13.sp)
            Spacer(Modifier.height(8.dp)); Text(stats, fontWeight = FontWeight.SemiBold)
            if (advice.isNotBlank()) { Spacer(Modifier.height(12.dp)); Text(L10n.tz(context, "志愿服务建议"), fontWeight = FontWeight.SemiBold); Text(advice, fontSize = 13.sp) }
            Spacer(Modifier.height(16.dp)); OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text(L10n.tz(context, "记下一条报考偏好")) })
            // The note is cleared only after addKnowledge returns, and then the screen reloads.
            // Errors raised inside reload are handled by reload itself. The button stays disabled
            // while the note is blank.
            Button({ scope.launch { try { api.addKnowledge("报考笔记", note.trim()); note = ""; reload() } catch (e: Exception) { status = e.message ?: L10n.tz(context, "保存失败") } } }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = note.isNotBlank()) { Text(L10n.tz(context, "写入我的知识库")) }
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(top = 12.dp), label = { Text(L10n.tz(context, "搜索自己的记录")) })
            // The search result replaces the listing text but leaves stats and advice unchanged.
            // Unlike reload, it keeps blank titles and does not clear an earlier status message.
            OutlinedButton({ scope.launch { try { val rows = api.searchKnowledge(query.trim()); items = rows.joinToString("\n\n") { "${it.str("title")}\n${it.str("content", "text").take(120)}" }.ifBlank { L10n.tz(context, "没有匹配到你自己的记录") } } catch (e: Exception) { status = e.message ?: L10n.tz(context, "搜索失败") } } }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = query.isNotBlank()) { Text(L10n.tz(context, "搜索")) }
            Spacer(Modifier.height(16.dp)); Text(items, fontSize = 13.sp)
            // The status line takes up space only when there is a message to show.
            if (status.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(status, fontSize = 12.sp) }
            OutlinedButton(onBack, Modifier.fillMaxWidth().padding(top = 16.dp)) { Text(L10n.tz(context, "返回")) }
        }
    }
}
