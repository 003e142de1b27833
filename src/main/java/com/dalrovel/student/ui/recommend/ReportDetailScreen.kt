/*
 * Shows one saved report, chosen by task id, in one of two forms. Ids starting with JR_ load a
 * school-choice report as raw JSON; all others load a recommendation bundle. One effect loads the
 * report. A second re-checks unlock status on entry and after each resume, and refreshes the
 * bundle when the server has unlocked it. The page then shows the summary, choice tiers, unlock
 * offer, analysis sections, backfill and export. The rewrite dialog and backfill replace section
 * text locally through sectionOverrides, and share the remaining count and revert flags with the
 * page.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.RecChoice
import com.dalrovel.student.data.RecommendBundle
import com.dalrovel.student.data.ReportStore
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTab
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.toolkit.objects
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 重写时可一键填入的修改意见。 */
private val REGEN_HINTS = listOf("写得更具体", "更简洁一些", "多讲就业和薪资", "结合我的意向城市")

/**
 * 志愿报告详情：冲稳保志愿、分析板块（可 AI 重写 / 还原 / 补生成）、导出分享。
 * 是否锁定只看服务端：结果里的锁定标记和 entitlement。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReportDetailScreen(
    api: ApiClient,
    taskId: String,
    onBack: () -> Unit,
    onRepay: (String) -> Unit,
    onViewProgress: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recreated whenever taskId changes. checkRecommendUnlock receives this holder rather than the
    // plain string.
    val taskIdState = remember(taskId) { mutableStateOf(taskId) }
    val bundle = remember { mutableStateOf(RecommendBundle()) }
    val unlocked = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Section text keyed by title. Entries here win over the server's analysis lines when sections
    // are built.
    val sectionOverrides = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Per-title result of the last rewrite or revert. When a title has no entry, the server's
    // version count decides whether revert is offered.
    val canRevert = remember { mutableStateMapOf<String, Boolean>() }
    // Free rewrites left. It is set from the loaded bundle, after an unlock check, and from
    // rewrite results that report a new count.
    val remaining = remember { mutableIntStateOf(0) }
    val backfillBusy = remember { mutableStateOf(false) }
    val backfillDone = remember { mutableStateOf(false) }
    val backfillError = remember { mutableStateOf<String?>(null) }
    val exporting = remember { mutableStateOf(false) }
    val exportError = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<String?>(null) }
    // Non-null only for JR_ reports. When set, the page shows the school-choice layout instead of
    // the recommendation layout.
    val journey = remember { mutableStateOf<JSONObject?>(null) }

    LaunchedEffect(taskId) {
        loading.value = true
        loadError.value = null
        try {
            // JR_ 开头的是 K12 择校报告，走择校报告接口。
            if (taskId.startsWith("JR_")) {
                // This branch returns early, so it clears loading itself; the final loading reset
                // below is skipped.
                journey.value = api.getJourneyReport(taskId)
                loading.value = false
                return@LaunchedEffect
            }
            val parsed = RecommendBundle.parse(api.recommendTaskResult(taskId))
            bundle.value = parsed
            remaining.intValue = parsed.regenRemaining
            // After a successful parse, the local report record is marked completed with the
            // parsed summary.
            ReportStore.update(context, taskId, "completed", parsed.summary)
        } catch (e: UnauthorizedException) {
            loadError.value = L10n.tz(context, "登录已失效，请重新登录后查看")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so leaving the screen or changing taskId stops the load
            // instead of showing an error.
            throw e
        } catch (e: Exception) {
            // Falls back to the not-found text when the exception has no message or a blank one.
            loadError.value = e.message?.takeIf { it.isNotBlank() } ?: L10n.tz(context, "报告不存在或已过期")
        }
        loading.value = false
    }
    // 进入时和从付款页回来时都向服务端核对解锁；已解锁而结果仍锁定时重新拉取。
    val resumeCount = rememberResumeCount()
    // Keyed on loading, so it also runs once the first load finishes. It does nothing while
    // loading or after a load error.
    LaunchedEffect(resumeCount, loading.value) {
        if (loading.value || loadError.value != null) return@LaunchedEffect
        // School-choice reports are simply fetched again; runCatching drops any failure, so the
        // previous JSON stays on screen.
        if (journey.value != null) { runCatching { journey.value = api.getJourneyReport(taskId) }; return@LaunchedEffect }
        // The lock flag is captured before the check, so the rewrite count is refreshed only when
        // this check moves the report from locked to unlocked.
        val wasLocked = bundle.value.isServerLocked
        checkRecommendUnlock(api, taskIdState, unlocked, bundle)
        if (wasLocked && !bundle.value.isServerLocked) remaining.intValue = bundle.value.regenRemaining
    }

    val b = bundle.value
    val locked = b.isServerLocked
    val lines = b.analysisLines.toMap()
    // Sections follow the order of ANALYSIS_SECTION_KEYS. A title with neither an override nor a
    // server line is left out.
    val sections = RecommendBundle.ANALYSIS_SECTION_KEYS.mapNotNull { (title, _) ->
        (sectionOverrides.value[title] ?: lines[title])?.let { title to it }
    }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(title = L10n.tz(context, "志愿报告"), onBack = onBack)
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (loading.value) {
                    CircularProgressIndicator()
                    // While loading, only the spinner is drawn and the rest of the column is
                    // skipped.
                    return@Column
                }
                loadError.value?.let { msg ->
                    GlassPanel {
                        Text(msg, color = GlassTokens.danger)
                        Spacer(Modifier.height(8.dp))
                        GlassGhostButton(text = L10n.tz(context, "查看生成过程"), onClick = onViewProgress)
                    }
                    // A load error replaces the whole report with the message and a link to the
                    // generation progress.
                    return@Column
                }
                journey.value?.let { j ->
                    val jLocked = !j.optBoolean("unlocked")
                    val matches = objects(j.optJSONArray("matches"))
                    val lockedCount = j.optInt("lockedCount")
                    GlassPanel {
                        Text(L10n.tz(context, if (jLocked) "免费预览" else "完整报告"), color = GlassTokens.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // The school count adds shown matches to locked ones: 3 visible and 7
                        // locked reads as 10.
                        Text(L10n.tz(context, "{0} · {1} 所参考校", j.optString("city"), matches.size + lockedCount), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                        matches.forEach { s ->
                            val gap = if (s.isNull("gap")) "" else L10n.tz(context, "分差") + " " + s.optInt("gap")
                            RecChoiceLine(RecChoice(s.optString("schoolId"), s.optString("schoolName"), "", s.optString("district"), gap, "", "", s.optString("tier")))
                        }
                        if (lockedCount > 0) Text(L10n.t(context, "report_more_locked", lockedCount), color = GlassTokens.warning, fontSize = 13.sp)
                    }
                    // School-choice reports pay with the productId from the JSON, unlike the fixed
                    // product id used for recommendation reports below.
                    if (jLocked) GlassPrimaryButton(text = L10n.tz(context, "去解锁 ›"), onClick = { onRepay(j.optString("productId")) })
                    return@Column
                }
                GlassPanel {
                    Text(L10n.tz(context, if (locked) "免费预览" else "完整报告"), color = GlassTokens.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(L10n.tz(context, "方案摘要"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                    if (b.summary.isNotBlank()) Text(b.summary, color = GlassTokens.text2, fontSize = 13.sp)
                    if (b.statsLine.isNotBlank()) Text(b.statsLine, color = GlassTokens.text3, fontSize = 12.sp)
                }
                GlassPanel {
                    Text(L10n.tz(context, "志愿分布"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                    listOf(b.reach, b.match, b.safe).forEach { tier -> tier.forEach { RecChoiceLine(it) } }
                    if (b.lockedCount > 0) Text(L10n.t(context, "report_more_locked", b.lockedCount), color = GlassTokens.warning, fontSize = 13.sp)
                }
                // The unlock panel has two states. If the server already confirmed the unlock but
                // the bundle is still locked, it offers a refetch. Otherwise it shows the offer
                // and the payment button.
                if (locked) GlassPanel {
                    if (unlocked.value) {
                        // 服务端已确认解锁，但结果还是锁定版本：再拉一次。
                        Text(L10n.tz(context, "已解锁，正在加载完整报告…"), color = GlassTokens.text)
                        GlassGhostButton(text = L10n.tz(context, "重新拉取完整报告"), onClick = {
                            scope.launch { checkRecommendUnlock(api, taskIdState, unlocked, bundle); remaining.intValue = bundle.value.regenRemaining }
                        })
                    } else {
                        Text(L10n.tz(context, "解锁完整报告可获得"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                        Text(L10n.tz(context, "全部 {0} 个冲稳保志愿与 PDF/Word 精美报告", b.totalCount), color = GlassTokens.text2, fontSize = 13.sp)
                        Text(L10n.tz(context, "单份 ¥19.9 解锁当前报告；通行证 ¥68 可解锁 5 份"), color = GlassTokens.text3, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        GlassPrimaryButton(text = L10n.tz(context, "去解锁 ›"), onClick = { onRepay("recommend_report") })
                    }
                }
                // Rewrites, their count and the per-section rewrite buttons appear only for
                // unlocked bundles that allow section rewriting.
                if (b.canRegenSections && !locked) {
                    Text(L10n.tz(context, "四栏结构 · 每段可 AI 重写，剩余 {0} 次", remaining.intValue), color = GlassTokens.text2, fontSize = 12.sp)
                }
                sections.forEach { (title, body) ->
                    GlassPanel {
                        Text(L10n.tz(context, title), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                        Text(body, color = GlassTokens.text2, fontSize = 13.sp)
                        // Only titles that map to a section key can be rewritten, since the dialog
                        // sends that key to the server.
                        if (b.canRegenSections && !locked && RecommendBundle.sectionKeyOf(title) != null) {
                            TextButton(onClick = { editing.value = title }) { Text(L10n.tz(context, "AI 重写")) }
                        }
                    }
                }
                // The backfill panel disappears once backfill is marked done. The done notice
                // below takes its place.
                if (b.canBackfill && !locked && !backfillDone.value) GlassPanel {
                    GlassGhostButton(
                        text = L10n.tz(context, if (backfillBusy.value) "正在补生成…" else "补生成新增分析"),
                        enabled = !backfillBusy.value,
                        onClick = {
                            backfillBusy.value = true
                            backfillError.value = null
                            scope.launch {
                                runReportBackfill(api, taskId, L10n.tz(context, "AI 暂时无法补生成，请稍后再试"), sectionOverrides, backfillError, backfillDone, backfillBusy)
                            }
                        },
                    )
                    Text(L10n.tz(context, "不占重写次数"), color = GlassTokens.text3, fontSize = 12.sp)
                    backfillError.value?.let { Text(it, color = GlassTokens.danger, fontSize = 12.sp) }
                }
                if (backfillDone.value) Text(L10n.tz(context, "已补生成"), color = GlassTokens.success, fontSize = 12.sp)
                if (!locked) {
                    // Export is shown only when unlocked and is disabled while an export is
                    // running.
                    Button(onClick = { scope.launch { runExportAndShare(api, context, taskId, exporting, exportError) } }, enabled = !exporting.value) {
                        with(ExportButtonLabel(exporting, context)) { invoke() }
                    }
                    exportError.value?.let { Text(it, color = GlassTokens.danger, fontSize = 12.sp) }
                }
                Text(L10n.tz(context, "免责声明：本报告数据仅供参考。院校分数线、位次与录取概率依据往年公开数据和第三方整理资料估算，录取概率为机构经验值，非官方结论；就业、薪资等内容为 AI 依据公开信息生成。填报前请以本省教育考试院当年公布的一分一段表、招生计划和院校招生章程为准，本平台不承诺录取结果。"),
                    color = GlassTokens.text3, fontSize = 11.sp)
            }
        }
    }

    // The dialog opens while a section title is being edited. Its busy, error and instruction
    // state is remembered per title, so switching sections starts fresh.
    editing.value?.let { title ->
        val sectionKey = RecommendBundle.sectionKeyOf(title).orEmpty()
        val busy = remember(title) { mutableStateOf(false) }
        val errorText = remember(title) { mutableStateOf<String?>(null) }
        val instruction = remember(title) { mutableStateOf("") }
        // Called after a rewrite or revert. It overrides the section text, updates the remaining
        // count only when one is reported, and records whether revert is still possible.
        val onUpdated: (String, Int?, Boolean) -> Unit = { content, left, revertible ->
            sectionOverrides.value = sectionOverrides.value + (title to content)
            left?.let { remaining.intValue = it }
            canRevert[title] = revertible
        }
        val onDismiss: () -> Unit = { editing.value = null }
        AlertDialog(
            onDismissRequest = { if (!busy.value) onDismiss() },
            title = { Text(L10n.tz(context, "AI 重写：{0}", L10n.tz(context, title))) },
            text = {
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(L10n.tz(context, "当前内容"), color = GlassTokens.text3, fontSize = 12.sp)
                    // Shows the text the page currently displays, including any local override,
                    // cut to six lines.
                    Text(sections.firstOrNull { it.first == title }?.second.orEmpty(), fontSize = 13.sp, maxLines = 6)
                    OutlinedTextField(
                        value = instruction.value,
                        onValueChange = { instruction.value = it },
                        label = { Text(L10n.tz(context, "修改意见（选填）")) },
                        placeholder = { Text(L10n.tz(context, "例如：写得更具体，多结合广东的就业情况")) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        REGEN_HINTS.forEach { h -> GlassTab(selected = instruction.value == h, text = L10n.tz(context, h), onClick = { instruction.value = h }) }
                    }
                    // This shows the rewrite limit, not the remaining count, and switches to the
                    // used-up notice once remaining reaches zero.
                    Text(
                        if (remaining.intValue > 0) L10n.tz(context, "每份报告可免费 AI 重写 {0} 次，失败不扣次数", b.regenLimit)
                        else L10n.tz(context, "免费 AI 重写次数已用完"),
                        color = GlassTokens.text3, fontSize = 12.sp,
                    )
                    errorText.value?.let { Text(it, color = GlassTokens.danger, fontSize = 12.sp) }
                }
            },
            confirmButton = {
                SectionRegenConfirmButton(remaining.intValue, scope, api, taskId, sectionKey, L10n.tz(context, "AI 暂时无法重写该段落，请稍后再试"),
                    onUpdated, onDismiss, busy, errorText, instruction)()
            },
            dismissButton = {
                Row {
                    // Revert is offered when this title's last result allows it. With no local
                    // result, it is offered when the server's version count for the key is above
                    // 1: version 2 shows it, while 1 or a missing entry hides it.
                    if (canRevert[title] ?: ((b.regenVersions[sectionKey] ?: 0) > 1)) {
                        TextButton(enabled = !busy.value, onClick = {
                            scope.launch { revertSection(api, taskId, sectionKey, L10n.tz(context, "还原失败，请稍后再试"), onUpdated, onDismiss, busy, errorText) }
                        }) { Text(L10n.tz(context, "还原上一版")) }
                    }
                    TextButton(onClick = onDismiss, enabled = !busy.value) { Text(L10n.tz(context, "收起")) }
                }
            },
        )
    }
}
