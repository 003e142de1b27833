/*
 * Runs a five-step recommendation wizard: province, subjects, score, then regions and interests,
 * then an analysis result page. All answers live in remembered Compose state inside
 * RecommendFlowScreen. That state is passed by reference to helpers that restore, prefill, save
 * and analyse it. Every forward move goes through next, which checks the current page before
 * goStep advances and saves a draft. Back moves save the same way. The province rule is derived
 * again on each recomposition and decides which subject pickers, limits and score bounds apply.
 * The result page and RecChoiceLine render the progress and bundle that the analysis fills in.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.RecChoice
import com.dalrovel.student.data.RecommendBundle
import com.dalrovel.student.data.RecommendDraft
import com.dalrovel.student.data.RecommendDraftStore
import com.dalrovel.student.data.ReportProgress
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.interest.InterestEngine
import com.dalrovel.student.ui.theme.GlassChip
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.GlassPanel
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTab
import com.dalrovel.student.ui.theme.GlassTokens
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.theme.ScoreStepperField
import com.dalrovel.student.ui.toolkit.PROVINCES
import kotlinx.coroutines.launch

/** 意向地区：按大区列出，可多选。 */
private val REGION_CHOICES = listOf("北京", "上海", "广东", "江苏", "浙江", "湖北", "四川", "陕西", "山东", "天津", "重庆", "湖南")

/**
 * 高考志愿推荐流程：1 省份与规则 → 2 选科 → 3 分数 → 4 地区与兴趣 → 5 分析进度与结果。
 * 每次翻页都存草稿，下次进入从草稿恢复。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RecommendFlowScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onRequireLoginTask: (String) -> Unit,
    onReport: (String) -> Unit,
    onGoLogin: () -> Unit,
    onGuideArticle: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Values 1 to 4 are the input pages. Every higher value falls into the else branches below,
    // which show the result page and start analysis from next.
    val step = remember { mutableIntStateOf(1) }
    val province = remember { mutableStateOf("") }
    val score = remember { mutableStateOf("") }
    val subjectTrack = remember { mutableStateOf("") }
    val electiveSubjects = remember { mutableStateListOf<String>() }
    val regions = remember { mutableStateListOf<String>() }
    val interests = remember { mutableStateListOf<String>() }
    val loading = remember { mutableStateOf(false) }
    // error is the inline message under the current page. failureMessage is shown only on the
    // result page, with retry and restart buttons.
    val error = remember { mutableStateOf<String?>(null) }
    val failureMessage = remember { mutableStateOf<String?>(null) }
    val analyzing = remember { mutableStateOf(false) }
    val taskProgress = remember { mutableStateOf(ReportProgress()) }
    val bundle = remember { mutableStateOf(RecommendBundle()) }
    val lastTaskId = remember { mutableStateOf("") }
    // Lets the progress panel stay open after the task has finished, until the user collapses it.
    val showProgressSheet = remember { mutableStateOf(false) }
    val unlocked = remember { mutableStateOf(false) }
    // Read on every recomposition, so picking a new province at once changes the pickers, the
    // elective limit and the score bound used by next.
    val rule = GaokaoProvinceRules.require(province.value)

    LaunchedEffect(Unit) {
        // The rule argument is evaluated when the effect launches, before anything inside the call
        // can change province.
        recommendFlowStartup(context, electiveSubjects, regions, interests, province, score, subjectTrack, step, api, GaokaoProvinceRules.require(province.value))
    }
    // 从付款页回来（再次 resume）时向服务端核对解锁状态。
    val resumeCount = rememberResumeCount()
    // Keyed on both the resume counter and the finished flag. It reruns after each resume and once
    // more when progress turns finished, but checks unlock only when a finished task id exists.
    LaunchedEffect(resumeCount, taskProgress.value.isFinished) {
        if (taskProgress.value.isFinished && lastTaskId.value.isNotBlank()) checkRecommendUnlock(api, lastTaskId, unlocked, bundle)
    }

    // Clears the previous page's error, moves to the target page, then saves the draft
    // asynchronously with the new step value.
    val goStep: (Int) -> Unit = { target ->
        error.value = null
        step.intValue = target
        scope.launch { recommendFlowSaveDraft(context, electiveSubjects, regions, interests, province, score, subjectTrack, step) }
    }
    // The score is parsed before the branch, though only page 3 uses it. On page 4 and on the
    // result page (as onRetry), next starts analysis instead of moving.
    val next: () -> Unit = {
        val s = score.value.trim().toDoubleOrNull()
        when (step.intValue) {
            1 -> if (province.value.isBlank()) error.value = L10n.tz(context, "请先选择省份") else goStep(2)
            // Page 2 is blocked when the rule needs a first subject and none is chosen, or needs
            // electives and the count differs from electiveCount. The count must match exactly,
            // not just stay under the limit.
            2 -> if ((rule.needsTrack && subjectTrack.value.isBlank()) || (rule.needsElectives && electiveSubjects.size != rule.electiveCount)) {
                // The message joins whichever of the two labels are non-blank with " · ". When a
                // rule has only an elective label, the message is just that label.
                error.value = L10n.tz(context, listOf(rule.firstSubjectCtaLabel, rule.electiveCtaLabel).filter { it.isNotBlank() }.joinToString(" · "))
            } else goStep(3)
            // This rejects text that does not parse, zero, negatives and anything above maxScore.
            // With maxScore 750, "750" passes while "750.5", "0" and "abc" fail.
            3 -> if (s == null || s <= 0 || s > rule.maxScore) {
                error.value = L10n.tz(context, "{0}（满分{1}）", L10n.tz(context, rule.scoreLabel), rule.maxScore)
            } else goStep(4)
            else -> scope.launch {
                startAnalysis(context, electiveSubjects, regions, interests, api, onGoLogin, loading, error, failureMessage, analyzing,
                    taskProgress, bundle, lastTaskId, step, showProgressSheet, subjectTrack, province, score)
            }
        }
    }

    GlassPage {
        Column(Modifier.fillMaxSize()) {
            GlassTopBar(
                title = L10n.tz(context, "冲稳保方案"),
                onBack = {
                    if (step.intValue in 2..4) {
                        step.intValue -= 1
                        scope.launch { recommendFlowSaveDraftOnBack(context, electiveSubjects, regions, interests, province, score, subjectTrack, step) }
                    } else onBack()
                },
            )
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The "n / 4" counter covers the input pages only; the result page has none.
                if (step.intValue <= 4) {
                    Text("${step.intValue} / 4", color = GlassTokens.text3, fontSize = 12.sp)
                }
                when (step.intValue) {
                    1 -> {
                        GlassPanel {
                            Text(L10n.tz(context, "高考省份"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            Text(L10n.tz(context, GaokaoProvinceRules.pickerSubtitle(province.value)), color = GlassTokens.text2, fontSize = 12.sp)
                            Spacer(Modifier.height(8.dp))
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Each tab switches province and prunes answers the new rule does
                                // not offer. Order matters: the prefill helper fills only a blank
                                // track or an empty elective list, so pruning first lets the
                                // prefill replace answers that became invalid.
                                PROVINCES.forEach { p ->
                                    GlassTab(selected = province.value == p, text = L10n.tz(context, p), onClick = {
                                        province.value = p
                                        val r = GaokaoProvinceRules.require(p)
                                        // 换省后去掉新规则里没有的科目，再按兴趣测评预填。
                                        if (subjectTrack.value !in r.firstSubjectChoices) subjectTrack.value = ""
                                        electiveSubjects.retainAll(r.electiveChoices)
                                        scope.launch { recommendFlowPrefillAndPersist(r, context, electiveSubjects, subjectTrack, regions, interests, province, score, step) }
                                    })
                                }
                            }
                        }
                        // The province rule panel appears only after a province is chosen.
                        if (province.value.isNotBlank()) {
                            GlassPanel {
                                Text(L10n.tz(context, "{0} · 满分 {1} · {2}", rule.mode.label, rule.maxScore, L10n.tz(context, rule.volunteerUnit.label)), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                                Text(L10n.tz(context, rule.volunteerSummary), color = GlassTokens.text2, fontSize = 13.sp)
                                Text(L10n.tz(context, rule.volunteerLine), color = GlassTokens.text2, fontSize = 12.sp)
                                // Each volunteer alert becomes its own warning line.
                                rule.volunteerAlerts.forEach { Text("· " + L10n.tz(context, it), color = GlassTokens.warning, fontSize = 12.sp) }
                                Spacer(Modifier.height(6.dp))
                                OutlinedButton(onClick = { onGuideArticle(province.value) }) { ProvincePolicyButtonLabel(context) }
                            }
                        }
                    }
                    2 -> GlassPanel {
                        // First-subject tabs act as a single choice: tapping one replaces the
                        // previous value.
                        if (rule.needsTrack) {
                            Text(L10n.tz(context, rule.firstSubjectCtaLabel), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                rule.firstSubjectChoices.forEach { t ->
                                    GlassTab(selected = subjectTrack.value == t, text = L10n.tz(context, t), onClick = { subjectTrack.value = t })
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                        }
                        if (rule.needsElectives) {
                            // The header shows progress against the limit, for example (1/2) after
                            // one of two electives is picked.
                            Text(L10n.tz(context, "{0}（{1}/{2}）", L10n.tz(context, rule.electiveCtaLabel), electiveSubjects.size, rule.electiveCount), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Tapping a chosen elective removes it. An unchosen one is added
                                // only while below electiveCount, so with a limit of 2 and two
                                // picked, a third tap does nothing until one is removed.
                                rule.electiveChoices.forEach { e ->
                                    GlassTab(selected = e in electiveSubjects, text = L10n.tz(context, e), onClick = {
                                        if (e in electiveSubjects) electiveSubjects.remove(e)
                                        else if (electiveSubjects.size < rule.electiveCount) electiveSubjects.add(e)
                                    })
                                }
                            }
                        }
                    }
                    3 -> GlassPanel {
                        // The field edits the raw string; range checking happens only when next
                        // runs on page 3.
                        ScoreStepperField(
                            value = score.value,
                            onValueChange = { score.value = it },
                            label = L10n.tz(context, rule.scoreLabel),
                            max = rule.maxScore.toDouble(),
                            supportingText = L10n.tz(context, "满分 {0} 分 · 两侧增减或键盘输入", rule.maxScore),
                        )
                        Text(L10n.tz(context, rule.scoreCalcHint), color = GlassTokens.text3, fontSize = 12.sp)
                    }
                    4 -> {
                        GlassPanel {
                            Text(L10n.tz(context, "选择意向就读地区（可多选）"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Regions toggle freely with no upper limit.
                                REGION_CHOICES.forEach { r ->
                                    GlassTab(selected = r in regions, text = L10n.tz(context, r), onClick = { if (r in regions) regions.remove(r) else regions.add(r) })
                                }
                            }
                        }
                        // Interests can only be removed here, and the panel disappears once the
                        // last one is unticked.
                        if (interests.isNotEmpty()) GlassPanel {
                            Text(L10n.tz(context, "来自兴趣测评（可取消勾选）"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Iterates over a copy, so removing an interest in a click handler
                                // does not change the list being looped over.
                                interests.toList().forEach { i ->
                                    GlassTab(selected = true, text = L10n.tz(context, i), onClick = { interests.remove(i) })
                                }
                            }
                        }
                    }
                    else -> RecommendFlowResult(context, taskProgress.value, bundle.value, failureMessage.value, analyzing.value,
                        showProgressSheet, unlocked.value, lastTaskId.value, onRequireLoginTask, onReport,
                        onRestart = {
                            bundle.value = RecommendBundle()
                            taskProgress.value = ReportProgress()
                            goStep(1)
                        },
                        onRetry = next)
                }
                // Any page, including the result page, shows the current inline error below its
                // content.
                error.value?.let { Text(it, color = GlassTokens.danger, fontSize = 13.sp) }
            }
            if (step.intValue <= 4) {
                Row(Modifier.fillMaxWidth().padding(16.dp)) {
                    // Pages 1 to 3 get a plain Next button. Page 4 gets the analysis button, which
                    // shows the loading state while the request is starting.
                    if (step.intValue < 4) {
                        Button(onClick = next, modifier = Modifier.fillMaxWidth()) { ButtonNextLabel(context) }
                    } else {
                        GlassPrimaryButton(text = L10n.tz(context, "开始 AI 分析"), onClick = next, modifier = Modifier.fillMaxWidth(), loading = loading.value)
                    }
                }
            }
        }
    }
}

/** 第 5 步：进度、失败与冲稳保预览。 */
@Composable
private fun RecommendFlowResult(
    context: Context,
    progress: ReportProgress,
    bundle: RecommendBundle,
    failure: String?,
    analyzing: Boolean,
    showProgressSheet: MutableState<Boolean>,
    unlocked: Boolean,
    taskId: String,
    onRequireLoginTask: (String) -> Unit,
    onReport: (String) -> Unit,
    onRestart: () -> Unit,
    onRetry: () -> Unit,
) {
    // The progress panel shows while the task is unfinished, or after it has finished while the
    // sheet flag is still set.
    if (showProgressSheet.value || !progress.isFinished) GlassPanel {
        Text(progress.message.ifBlank { L10n.t(context, "report_generating") }, fontWeight = FontWeight.Bold, color = GlassTokens.text)
        Spacer(Modifier.height(8.dp))
        // Clamps out-of-range values before scaling: 150 draws a full bar and -5 an empty one.
        LinearProgressIndicator(progress = { progress.progress.coerceIn(0, 100) / 100f }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        // Steps whose status is "done" or "completed" get a check mark; any other status shows the
        // bare title.
        progress.displaySteps.forEach { s -> Text("· " + L10n.tz(context, s.title) + if (s.status == "done" || s.status == "completed") " ✓" else "", color = GlassTokens.text2, fontSize = 12.sp) }
        if (analyzing) Text(L10n.t(context, "report_running_leave"), color = GlassTokens.text3, fontSize = 12.sp)
        // Collapsing is offered only once the task has finished, since unfinished progress shows
        // the panel anyway.
        if (progress.isFinished) GlassGhostButton(text = L10n.tz(context, "收起"), onClick = { showProgressSheet.value = false })
    }
    // The failure panel is hidden while analysis is running, so a retried run hides the old error
    // until it ends.
    if (failure != null && !analyzing) GlassPanel {
        Text(failure, color = GlassTokens.danger)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GlassPrimaryButton(text = L10n.tz(context, "重新生成"), onClick = onRetry)
            GlassGhostButton(text = L10n.tz(context, "重新填报"), onClick = onRestart)
        }
    }
    // Nothing below is rendered until the task reports finished.
    if (!progress.isFinished) return
    GlassPanel {
        Text(L10n.tz(context, "冲稳保方案已就绪，点击下方按钮查看。"), fontWeight = FontWeight.Bold, color = GlassTokens.text)
        if (bundle.summary.isNotBlank()) Text(bundle.summary, color = GlassTokens.text2, fontSize = 13.sp)
        if (bundle.statsLine.isNotBlank()) Text(bundle.statsLine, color = GlassTokens.text3, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        // Tiers are listed in a fixed order: reach, then match, then safe.
        listOf(bundle.reach, bundle.match, bundle.safe).forEach { tier -> tier.forEach { RecChoiceLine(it) } }
        if (bundle.isServerLocked && bundle.lockedCount > 0) {
            Text(L10n.t(context, "report_more_locked", bundle.lockedCount), color = GlassTokens.warning, fontSize = 13.sp)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        GlassPrimaryButton(text = L10n.tz(context, "查看报告"), onClick = { onReport(taskId) })
        // 锁定以服务端结果为准：服务端仍锁定时才去付款。
        if (bundle.isServerLocked && !unlocked) GlassGhostButton(text = L10n.tz(context, "去解锁 ›"), onClick = { onRequireLoginTask(taskId) })
        GlassGhostButton(text = L10n.tz(context, "重新填报"), onClick = onRestart)
    }
}

/**
 * Draws one choice as a coloured tag chip, a bold name line with an optional major, and a detail
 * line.
 */
@Composable
internal fun RecChoiceLine(c: RecChoice) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The tag text picks the colour. 冲 is tested first, so a tag containing both 冲 and 保 is
        // drawn in the danger colour.
        GlassChip(text = c.tag, color = if ("冲" in c.tag) GlassTokens.danger else if ("保" in c.tag) GlassTokens.success else GlassTokens.primary)
        Column(Modifier.weight(1f)) {
            Text(c.name + if (c.major.isNotBlank()) " · ${c.major}" else "", color = GlassTokens.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Blank location, score or probability values are skipped, so no empty " · "
            // separators appear.
            Text(listOf(c.location, c.score, c.probability).filter { it.isNotBlank() }.joinToString(" · "), color = GlassTokens.text2, fontSize = 12.sp)
        }
    }
}

/** 按兴趣测评的选科建议预填首选与再选科目；已选的不覆盖。 */
internal fun recommendFlowScreenApplyInterestSubjectPrefill(
    rule: GaokaoProvinceRule,
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    subjectTrack: MutableState<String>,
) {
    // The choices and elective count come from the current province rule, so the suggestions stay
    // within what that rule offers.
    val prefill = InterestEngine.subjectPrefill(context, rule.firstSubjectChoices, rule.electiveChoices, rule.electiveCount)
    if (subjectTrack.value.isBlank()) prefill.track?.let { subjectTrack.value = it }
    // A partly filled elective list is left as it is and is not topped up.
    if (electiveSubjects.isEmpty()) electiveSubjects.addAll(prefill.electives)
}

/**
 * Writes the whole flow state as one RecommendDraft. The lists are copied with toList so the saved
 * draft does not hold the live snapshot lists.
 */
internal fun recommendFlowScreenPersistDraft(
    context: Context,
    electiveSubjects: SnapshotStateList<String>,
    regions: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    province: MutableState<String>,
    score: MutableState<String>,
    subjectTrack: MutableState<String>,
    step: MutableIntState,
) {
    // Arguments are positional, so their order must match the RecommendDraft constructor:
    // province, score, track, electives, regions, interests, step.
    RecommendDraftStore.save(
        context,
        RecommendDraft(province.value, score.value, subjectTrack.value, electiveSubjects.toList(), regions.toList(), interests.toList(), step.intValue),
    )
}

/** 报告标题，如「江苏 · 物理类 · 化学+生物 · 620分」。 */
internal fun reportTitle(
    regions: SnapshotStateList<String>,
    electiveSubjects: SnapshotStateList<String>,
    subjectTrack: MutableState<String>,
    province: MutableState<String>,
    score: MutableState<String>,
): String = listOf(
    province.value,
    subjectTrack.value,
    electiveSubjects.sorted().joinToString("+"),
    score.value.takeIf { it.isNotBlank() }?.let { "${it}分" }.orEmpty(),
    regions.takeIf { it.isNotEmpty() }?.let { "意向 ${it.joinToString("、")}" }.orEmpty(),
).filter { it.isNotBlank() }.joinToString(" · ")
