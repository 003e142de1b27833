/*
 * Lists the user's saved reports. The screen first shows the local copy from ReportStore, then
 * asks the server for myReports, merges the result into the store and reads it back. The sync
 * reruns whenever the value from rememberResumeCount changes, and the syncing flag keeps the
 * empty-state panel hidden until the sync finishes. The header counts and each row's status pill
 * are both derived from the status strings of the same list. Tapping a row hands its taskId to
 * onOpen.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.ReportStore
import com.dalrovel.student.data.SavedReport
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassHero
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassStatusPill
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 我的志愿报告：先显示本地索引（ReportStore），再用服务端 myReports 合并刷新。
 */
@Composable
fun MyReportsScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    onStartAgain: () -> Unit,
) {
    val context = LocalContext.current
    // Seeded synchronously from the local store, so rows appear before the network answers.
    val reports = remember { mutableStateOf(ReportStore.list(context)) }
    // Starts true, so an empty local list does not flash the empty-state panel before the first
    // sync ends.
    val syncing = remember { mutableStateOf(true) }
    val resumeCount = rememberResumeCount()
    // Restarts whenever the resume count changes, which cancels any sync still in flight.
    LaunchedEffect(resumeCount) {
        syncing.value = true
        // A failed sync keeps the local list.
        runCatching { api.myReports() }.getOrNull()?.let { ReportStore.merge(context, it) }
        // Reading the store again after the merge makes the list reflect the merged result. When
        // the request fails, this still reloads the unchanged local data.
        reports.value = ReportStore.list(context)
        syncing.value = false
    }
    val list = reports.value
    // Both completed and success count as done, matching the row pill, while failed, not_found and
    // any other status fall into neither count. Example: five reports with statuses completed,
    // success, processing, failed and queued give 5 in total, 2 done and 1 running.
    val done = list.count { it.status == "completed" || it.status == "success" }
    val running = list.count { it.status == "processing" }
    // Remembered so the formatter is built once and keeps the device locale from that moment.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(title = L10n.tz(context, "我的志愿报告"), onBack = onBack)
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    GlassHero {
                        Text(L10n.tz(context, "我的志愿报告库"), fontWeight = FontWeight.Bold, color = GlassTokens.text, fontSize = 17.sp)
                        Text(L10n.tz(context, "共 {0} 份 · 已生成 {1} · 进行中 {2}", list.size, done, running), color = GlassTokens.text2, fontSize = 13.sp)
                        if (syncing.value) Text(L10n.tz(context, "正在同步报告"), color = GlassTokens.text3, fontSize = 12.sp)
                        Text(L10n.tz(context, "报告在服务器保存 30 天 · 同一账号多端同步"), color = GlassTokens.text3, fontSize = 12.sp)
                    }
                }
                if (list.isEmpty() && !syncing.value) {
                    item {
                        GlassPanel {
                            Text(L10n.t(context, "report_empty"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            Text(L10n.tz(context, "填写省份、分数与意向后，AI 会生成冲稳保方案，并自动保存在此。"), color = GlassTokens.text2, fontSize = 13.sp)
                            Spacer(Modifier.height(8.dp))
                            GlassPrimaryButton(text = L10n.t(context, "report_empty_cta"), onClick = onStartAgain)
                        }
                    }
                }
                // LazyColumn keys must be unique, so each taskId may appear only once in the list.
                // createdAt is read by Date as epoch milliseconds.
                items(list, key = { it.taskId }) { r -> SavedReportRow(r, dateFormat.format(Date(r.createdAt)), onOpen) }
                // The restart button is drawn only below existing rows. An empty list uses the
                // button inside the empty panel instead.
                if (list.isNotEmpty()) {
                    item {
                        GlassGhostButton(text = L10n.tz(context, "重新填报"), onClick = onStartAgain, modifier = Modifier.fillMaxWidth())
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun SavedReportRow(r: SavedReport, date: String, onOpen: (String) -> Unit) {
    val context = LocalContext.current
    // Any status that is neither done nor failed, including an unknown one, gets the pending tone
    // with the processing label.
    val (tone, label) = when (r.status) {
        "completed", "success" -> GlassTokens.success to L10n.tz(context, "报告已就绪")
        "failed", "not_found" -> GlassTokens.danger to L10n.t(context, "report_gen_fail")
        else -> GlassTokens.pending to L10n.reportStatLabel(context, "processing")
    }
    // The whole panel is the tap target and passes only the taskId to onOpen.
    GlassPanel(onClick = { onOpen(r.taskId) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank title falls back to a generic localized title, and a long one is cut to one
            // line.
            Text(r.title.ifBlank { L10n.tz(context, "志愿报告") }, fontWeight = FontWeight.Bold, color = GlassTokens.text,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            GlassStatusPill(tone = tone, text = label)
        }
        if (r.summary.isNotBlank()) Text(r.summary, color = GlassTokens.text2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Row {
            Text(date, color = GlassTokens.text3, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text(L10n.tz(context, "查看详情 →"), color = GlassTokens.primary, fontSize = 12.sp)
        }
    }
}
