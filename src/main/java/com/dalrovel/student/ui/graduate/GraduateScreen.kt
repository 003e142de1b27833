/*
 * Renders the graduate planning screen and keeps all of its state in remembered holders, which are
 * handed by reference to the effects and top-level helpers below. The phase holder drives the
 * page: 0 is the four-step form with drafts and history, 1 is generation progress, and any other
 * value is the finished report. While on the form, edits go through setField or goStep into
 * scheduleSave, which waits, writes the draft to SharedPreferences, then calls saveRemote.
 * saveRemote uses savingDraft and pendingSave so that only one server save runs at a time.
 * Submitting hands off to submitGraduate. startPolling moves phase to 1, and loadResult fills the
 * report and sets phase to 2. Dialogs appear whenever their holder (aiSession, regenTarget,
 * upsell, deleteDraftId, latestPrompt) is non-null or non-blank.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str
import com.dalrovel.student.ui.guide.CloudFloatGuideOverlay
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 考研 / 保研 / 读博规划：四步表单（类型、教育、背景、目标）、草稿、提交后跟进进度，
 * 完成后展示冲刺 / 稳妥 / 保底方案与各板块，可 AI 重写或还原。
 */
@Composable
fun GraduateScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onGoMember: () -> Unit,
    onGoGraduateData: (String) -> Unit,
    preselectTaskId: String? = null,
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Wrapped in remember so one TokenStore serves the whole time the screen stays in composition,
    // instead of a new one on every recomposition.
    val tokenStore = remember { TokenStore(context) }
    // The drafts live in one private preferences file, and localKey adds the user id to the entry
    // name, so each signed-in user gets a separate local draft.
    val draftPrefs = remember { context.getSharedPreferences("graduate_drafts", Context.MODE_PRIVATE) }

    // Holds every form value as a string keyed by field name; has() treats a missing, empty or
    // whitespace-only value as not filled.
    val fields = remember { mutableStateMapOf<String, String>() }
    // Starts as "kaoyan"; applyData only replaces it with a value found in TYPES.
    val type = remember { mutableStateOf("kaoyan") }
    val crossMajor = remember { mutableStateOf(false) }
    // Form step index. goStep and applyData both clamp it to 0..3.
    val step = remember { mutableIntStateOf(0) }
    // 0 shows the form, 1 shows generation progress, and loadResult sets 2 for the report; the
    // when blocks send any value other than 0 and 1 to the report branch.
    val phase = remember { mutableIntStateOf(0) }
    // Starts true, and scheduleSave and saveRemote return early while it is true, so nothing is
    // saved before the initial load has run.
    val loadingProfile = remember { mutableStateOf(true) }
    // The single debounced save in flight. A new schedule, submit, newDraft and resume all cancel
    // it first.
    val saveJob = remember { mutableStateOf<Job?>(null) }
    // Empty until the server returns an id for the draft; draftBody leaves out "id" while it is
    // empty.
    val draftId = remember { mutableStateOf("") }
    // savingDraft marks a server save in progress, pendingSave records that another save was
    // requested meanwhile, and draftSaved drives the "已自动保存" label.
    val savingDraft = remember { mutableStateOf(false) }
    val pendingSave = remember { mutableStateOf(false) }
    val draftSaved = remember { mutableStateOf(false) }
    val drafts = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // A non-blank id opens the delete confirmation dialog; clearing it closes the dialog.
    val deleteDraftId = remember { mutableStateOf("") }
    val suggestJob = remember { mutableStateOf<Job?>(null) }
    val suggestKey = remember { mutableStateOf("") }
    val suggestions = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    // Null hides the quota line, and a negative value is shown as unlimited for members.
    val monthRemaining = remember { mutableStateOf<Int?>(null) }
    val monthLimit = remember { mutableIntStateOf(0) }
    val monthUsed = remember { mutableIntStateOf(0) }
    val history = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val latestPrompted = remember { mutableStateOf(false) }
    val latestPrompt = remember { mutableStateOf<JSONObject?>(null) }
    // The running progress poll; startPolling cancels it before starting a new one, and
    // PollJobDisposable receives it when the screen leaves.
    val pollJob = remember { mutableStateOf<Job?>(null) }
    val taskId = remember { mutableStateOf("") }
    val progress = remember { mutableIntStateOf(0) }
    val progressMessage = remember { mutableStateOf("") }
    val elapsed = remember { mutableIntStateOf(0) }
    val logs = remember { mutableStateOf<List<String>>(emptyList()) }
    val sections = remember { mutableStateListOf<GradSection>() }
    val summary = remember { mutableStateOf("") }
    val choices = remember { mutableStateOf<List<GradChoice>>(emptyList()) }
    val regenRemaining = remember { mutableIntStateOf(0) }
    val disclaimer = remember { mutableStateOf("") }
    // Kind and optional server message for the membership dialog; a kind of "regen" picks the
    // rewrite wording when there is no message.
    val upsell = remember { mutableStateOf<Pair<String, String?>?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val busySection = remember { mutableStateOf<String?>(null) }
    val regenInstruction = remember { mutableStateOf("") }
    // The section whose AI rewrite dialog is open, or null when closed.
    val regenTarget = remember { mutableStateOf<GradSection?>(null) }
    val guideKey = remember { mutableStateOf<String?>(null) }
    val aiOptions = remember { mutableStateOf<List<GradAIOption>>(emptyList()) }
    val aiError = remember { mutableStateOf<String?>(null) }
    val aiInstruction = remember { mutableStateOf("") }
    val aiGenerating = remember { mutableStateOf(false) }
    val sampleCategory = remember { mutableStateOf("") }
    // A non-null session opens the AI assist dialog; openAI sets it and graduateScreenApplyOption
    // clears it.
    val aiSession = remember { mutableStateOf<GradAISession?>(null) }
    val aiBusy = remember { mutableStateOf(false) }
    val aiRemaining = remember { mutableStateOf<Int?>(null) }

    // Keyed on Unit, so the init runs once each time the screen enters composition, and it
    // receives every holder it may fill (profile, drafts, history, quota, a preselected task).
    LaunchedEffect(Unit) {
        graduateInitEffect(preselectTaskId, api, fields, monthRemaining, monthLimit, monthUsed, type, crossMajor, draftPrefs, tokenStore, draftId, step, suggestions, suggestKey, loadingProfile, drafts, history, latestPrompted, scope, pollJob, taskId, progress, progressMessage, elapsed, logs, phase, errorText, sections, summary, choices, regenRemaining, disclaimer, latestPrompt)
    }
    // Any edit of the form (fields, step, type, cross-major) schedules a save once loading is over.
    LaunchedEffect(fields.toMap(), step.intValue, type.value, crossMajor.value) {
        // The keys include fields.toMap(), which is a fresh map on every recomposition, but effect
        // keys are compared with equals, so the effect restarts only when the map content changes.
        graduateSaveEffect(loadingProfile, scope, phase, saveJob, fields, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
    }
    // Restarts when either the phase or the loading flag changes, so the guide can switch between
    // form and result once loading ends.
    LaunchedEffect(phase.intValue, loadingProfile.value) { graduateGuideEffect(context, phase, loadingProfile, guideKey) }
    // A finished report shows up in the history list.
    LaunchedEffect(phase.intValue) { if (phase.intValue == 2) GraduateHistoryLoader(api, history).load() }
    // Clears the notice 2500 ms after it appears. Setting a different notice restarts the timer,
    // but setting the same text while it is still shown leaves the key unchanged and the first
    // timer running.
    LaunchedEffect(notice.value) { if (notice.value != null) { delay(2500); notice.value = null } }
    // Keyed on Unit, so the disposable is created once and receives the live holders, letting it
    // read the form as it stands when the screen is disposed.
    DisposableEffect(Unit) { DraftSaveDisposable(fields, phase, draftPrefs, draftId, step, type, crossMajor, tokenStore) }
    // Gives the poll job holder to a disposable so the poll can be dealt with when the screen
    // leaves composition.
    DisposableEffect(Unit) { PollJobDisposable(pollJob) }

    // Recomputed on each recomposition, one flag per step bar entry. Step 0 is done whenever a
    // type is set, which includes the default, and step 2 needs only one of the four background
    // fields.
    val stepDone = listOf(
        type.value.isNotBlank(),
        has(fields, "undergradSchool") && has(fields, "undergradMajor"),
        listOf("gpa", "rank", "englishLevel", "research").any { has(fields, it) },
        has(fields, "targetField") || has(fields, "targetMajor"),
    )

    // Local to the composable so it can use the screen's holders directly; it is called only from
    // the generate button.
    fun submit() {
        // 本科院校与专业为必填，缺了就回到教育这一步。
        if (!has(fields, "undergradSchool") || !has(fields, "undergradMajor")) {
            // The error is set and the step changed before the submitting check, so a blocked
            // submit never touches the submitting flag.
            errorText.value = "请填写本科院校和本科专业"
            step.intValue = 1
            return
        }
        // Ignores taps while a submit is in flight; the flag is passed to submitGraduate together
        // with the rest of the state.
        if (submitting.value) return
        submitting.value = true
        errorText.value = null
        // Cancels a debounced save queued by the last edit so it does not run once the form has
        // been submitted.
        saveJob.value?.cancel()
        // The payload is built before the coroutine starts, so it captures the fields as they are
        // at the moment of the tap.
        val payload = graduatePayload(fields, type, crossMajor)
        scope.launch {
            submitGraduate(api, payload, context, errorText, monthRemaining, monthUsed, type, draftId, drafts, draftSaved, draftPrefs, tokenStore, step, scope, pollJob, taskId, progress, progressMessage, elapsed, logs, phase, sections, summary, choices, regenRemaining, disclaimer, history, upsell, submitting)
        }
    }

    // The page background fills the Box, and the guide overlay is drawn last inside it so it sits
    // above the scrolling content.
    Box(Modifier.fillMaxSize().background(palette.pageBrush)) {
        // The whole page, hero included, scrolls with scrollState; goStep scrolls this same state
        // back to the top.
        Column(Modifier.fillMaxSize().verticalScroll(scrollState)) {
            Column(
                Modifier.fillMaxWidth().background(ZybColors.heroBrush).statusBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The back button is outside the phase switch, so it appears in all phases.
                IconButton(onClick = onBack, modifier = Modifier.size(36.dp), content = GraduateScreenComposables.backIcon)
                // The header instance is created on each recomposition and called with this
                // ColumnScope; it reads the same holders, so its step bar and the form below stay
                // in sync.
                GraduateHeroHeader(stepDone, scope, scrollState, draftPrefs, tokenStore, api, phase, context, type, step, fields, errorText, suggestKey, suggestions, saveJob, loadingProfile, draftId, crossMajor, savingDraft, pendingSave, draftSaved, drafts, progress, elapsed, progressMessage)(this)
            }
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Messages go through tz before display, including server error text copied into
                // errorText.
                errorText.value?.let { Text(tz(context, it), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                notice.value?.let { Text(tz(context, it), color = ZybColors.primary, fontSize = 13.sp) }
                // Same phase split as the header: 0 form, 1 progress, anything else report.
                when (phase.intValue) {
                    0 -> {
                        // The drafts card appears only when the list has entries, and the trailing
                        // label appears only after a successful server save.
                        if (drafts.value.isNotEmpty()) {
                            GradCard(title = tz(context, "我的草稿"), trailing = if (draftSaved.value) tz(context, "已自动保存") else null) {
                                GraduateDraftItemContent(scope, draftPrefs, tokenStore, api, drafts, context, palette, draftId, saveJob, fields, type, crossMajor, step, suggestions, suggestKey, errorText, notice, deleteDraftId, phase, loadingProfile, savingDraft, pendingSave, draftSaved)()
                            }
                        }
                        // Built once per recomposition and shared by step 1, which calls
                        // Education(), and step 2, which invokes it.
                        val fieldsContent = GraduateFieldsContent(fields, scope, draftPrefs, tokenStore, api, context, phase, loadingProfile, saveJob, draftId, step, type, crossMajor, savingDraft, pendingSave, draftSaved, drafts, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, aiBusy, aiRemaining, suggestJob, suggestKey, suggestions)
                        // Step 3 lands in else, as would any larger value, though goStep and
                        // applyData keep the step within 0..3.
                        when (step.intValue) {
                            // All four step cards use the same "gradBackground" anchor, so the
                            // guide points at whichever card is showing.
                            0 -> GradCard(title = tz(context, "规划类型"), modifier = Modifier.guideAnchor("gradBackground")) {
                                Text(tz(context, "先在上方选择考研、保研或读博，再按步骤填写；带 * 的为必填"), color = palette.textSecondary, fontSize = 12.sp)
                                Text(tz(context, "当前阶段"), color = palette.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                GraduateStageChips(fields, scope, draftPrefs, tokenStore, api, phase, loadingProfile, saveJob, draftId, step, type, crossMajor, savingDraft, pendingSave, draftSaved, drafts)
                            }
                            1 -> GradCard(title = tz(context, "本科背景"), modifier = Modifier.guideAnchor("gradBackground")) { fieldsContent.Education() }
                            2 -> GradCard(title = tz(context, "个人背景"), modifier = Modifier.guideAnchor("gradBackground")) { fieldsContent() }
                            else -> GradCard(title = tz(context, "目标院校与专业"), modifier = Modifier.guideAnchor("gradBackground")) {
                                GraduateTargetContent(fields, scope, draftPrefs, tokenStore, api, context, phase, loadingProfile, saveJob, draftId, step, type, crossMajor, savingDraft, pendingSave, draftSaved, drafts, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, aiBusy, aiRemaining, suggestJob, suggestKey, suggestions, palette)()
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // No back button on step 0 and no next button on step 3; goStep would
                            // clamp anyway, e.g. asking for step 4 from 3 stays on 3.
                            if (step.intValue > 0) {
                                TextButton(onClick = {
                                    goStep(fields, scope, step, errorText, suggestKey, suggestions, scrollState, saveJob, tokenStore, phase, loadingProfile, draftPrefs, draftId, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, step.intValue - 1)
                                }) { BackLabel(context) }
                            }
                            Spacer(Modifier.weight(1f))
                            if (step.intValue < 3) {
                                GradPrimaryButton(tz(context, "下一步")) {
                                    goStep(fields, scope, step, errorText, suggestKey, suggestions, scrollState, saveJob, tokenStore, phase, loadingProfile, draftPrefs, draftId, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, step.intValue + 1)
                                }
                            }
                        }
                        // Shown on every step, not only the last; submit() itself sends the user
                        // to step 1 when the school or major is missing.
                        GradPrimaryButton(tz(context, "生成规划报告"), loading = submitting.value, modifier = Modifier.fillMaxWidth().guideAnchor("gradSubmit")) { submit() }
                        // Example: left = 2 with monthLimit 5 fills the placeholders as "还可免费生成 2
                        // 次（共 5 次）"; left = -1 shows the member line.
                        monthRemaining.value?.let { left ->
                            Text(
                                if (left < 0) tz(context, "会员不限次数") else tz(context, "本月还可免费生成 {0} 次（共 {1} 次）", left, monthLimit.intValue),
                                color = palette.textMuted,
                                fontSize = 12.sp,
                            )
                        }
                        // The data query card only calls onGoGraduateData; it does not depend on
                        // the form state.
                        GradCard(title = tz(context, "考研数据查询")) { GraduateSummaryRow(context, onGoGraduateData)() }
                        // The history card is shown only when the list has entries; a finished
                        // report reloads it through the phase 2 effect.
                        if (history.value.isNotEmpty()) {
                            GradCard(title = tz(context, "历史规划")) {
                                GraduateHistoryList(history, palette, scope, api, context, errorText, taskId, sections, summary, choices, regenRemaining, disclaimer, phase, pollJob, progress, progressMessage, elapsed, logs)
                            }
                        }
                    }
                    // Only the newest six log lines are listed, e.g. ten logs show entries 5 to
                    // 10.
                    1 -> GradCard(title = tz(context, "生成进度")) {
                        logs.value.takeLast(6).forEach { Text("· " + tz(context, it), color = palette.textSecondary, fontSize = 12.sp) }
                        Text(tz(context, "约 2 分钟完成；可离开本页，完成后会通知你"), color = palette.textMuted, fontSize = 12.sp)
                    }
                    else -> {
                        // Each report part is optional: summary, choices and disclaimer are shown
                        // only when non-blank or non-empty.
                        if (summary.value.isNotBlank()) {
                            GradCard(title = tz(context, "规划摘要")) { Text(summary.value, color = palette.textPrimary, fontSize = 14.sp) }
                        }
                        if (choices.value.isNotEmpty()) {
                            // groupBy keeps tiers in order of first appearance, so the tier cards
                            // follow the server's choice order.
                            val byTier = choices.value.groupBy { it.tier }
                            GradCard(title = tz(context, "数据分析图表"), modifier = Modifier.guideAnchor("gradChart")) {
                                // One count per tier in a line, e.g. choices tiered A, A, B give
                                // "A 2  B 1" after each tier name passes through tz.
                                Text(byTier.entries.joinToString("  ") { (tier, list) -> tz(context, tier) + " " + list.size }, color = palette.textSecondary, fontSize = 12.sp)
                                // Only choices with a non-null probValue reach the chart; the rest
                                // still appear in the tier lists.
                                GradChartBars(choices.value.mapNotNull { c -> c.probValue?.let { c to it } }, palette)
                            }
                            byTier.forEach { (tier, list) ->
                                GradCard(title = tz(context, tier), trailing = list.size.toString()) {
                                    list.forEach { c ->
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Column(Modifier.weight(1f)) {
                                                Text(c.school, color = palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                                // Joins major name and degree type with " · " after
                                                // dropping blanks, so a choice with neither shows an
                                                // empty line.
                                                Text(listOf(c.json.str("majorName"), c.json.str("degreeType")).filter { it.isNotBlank() }.joinToString(" · "), color = palette.textSecondary, fontSize = 12.sp)
                                                c.json.str("reason").takeIf { it.isNotBlank() }?.let { Text(it, color = palette.textMuted, fontSize = 11.sp) }
                                            }
                                            // The probability text and its colour come straight
                                            // from the GradChoice.
                                            Text(c.probability, color = c.color, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                                        }
                                    }
                                }
                            }
                        }
                        // The index is passed along with the section, and each section gets its
                        // own card using its title.
                        sections.forEachIndexed { index, section ->
                            GradCard(title = section.title) {
                                GraduateSectionRowContent(section, palette, index, scope, api, busySection, context, regenRemaining, upsell, regenInstruction, regenTarget, taskId, sections, errorText)()
                            }
                        }
                        // The disclaimer line appears only when the server sent a non-blank
                        // disclaimer.
                        if (disclaimer.value.isNotBlank()) Text(disclaimer.value, color = palette.textMuted, fontSize = 11.sp)
                        // Goes back to step 0 of the form without clearing fields, type or drafts,
                        // so the previous answers stay for editing.
                        TextButton(onClick = { phase.intValue = 0; step.intValue = 0; errorText.value = null }) {
                            with(RewriteButtonLabel(context)) { invoke() }
                        }
                    }
                }
                // Leaves room at the bottom so the last card is not hidden behind overlays.
                Spacer(Modifier.height(80.dp))
            }
        }
        // The result key selects the result steps; any other key gets the form steps. Dismissing
        // clears the key.
        guideKey.value?.let { key ->
            CloudFloatGuideOverlay(
                guideKey = key,
                steps = if (key == "android-graduate-result") CloudGuideCatalog.graduateResultSteps else CloudGuideCatalog.graduateFormSteps,
                visible = true,
                onDismiss = { guideKey.value = null },
            )
        }
    }

    // The dialog title, hint and content depend on whether the session mode is "samples".
    aiSession.value?.let { session ->
        val hint = if (session.mode == "samples") {
            // Adds " · " and the sample category after the hint only when a category is known.
            tz(context, "以下范例可追加或替换到输入框，请按自己的经历修改") + sampleCategory.value.takeIf { it.isNotBlank() }?.let { " · " + tz(context, it) }.orEmpty()
        } else {
            tz(context, "AI 根据你已填写的信息撰写，可追加或替换到输入框")
        }
        // Both dismissing and the close button clear aiSession, which removes the dialog.
        AlertDialog(
            onDismissRequest = { aiSession.value = null },
            title = { Text(tz(context, if (session.mode == "samples") "范例参考" else "AI 填写辅助"), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = {
                GraduateAiAssistContent(palette, hint, session, scope, api, aiInstruction, context, aiBusy, fields, aiError, aiOptions, type, crossMajor, aiRemaining, draftPrefs, tokenStore, aiSession, notice, phase, loadingProfile, saveJob, draftId, step, savingDraft, pendingSave, draftSaved, drafts, aiGenerating)()
            },
            confirmButton = { TextButton(onClick = { aiSession.value = null }) { Text(tz(context, "关闭")) } },
        )
    }

    // On confirm the dialog closes and busySection is set before the coroutine starts, so the
    // section shows as busy at once; the typed instruction is capped at 200 characters.
    regenTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { regenTarget.value = null },
            title = { Text(tz(context, "AI 重写") + " · " + target.title, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(
                    value = regenInstruction.value,
                    onValueChange = { regenInstruction.value = it.take(200) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(tz(context, "写下要求（选填），如：更具体一些")) },
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    regenTarget.value = null
                    busySection.value = target.key
                    scope.launch { regenerateSection(api, target, taskId, sections, regenRemaining, errorText, busySection, upsell, regenInstruction.value) }
                }) { Text(tz(context, "开始重写")) }
            },
            dismissButton = { TextButton(onClick = { regenTarget.value = null }) { Text(tz(context, "取消")) } },
        )
    }

    // 会员引导：只跳到开通页，次数是否解锁由服务器决定。
    upsell.value?.let { (kind, message) ->
        AlertDialog(
            onDismissRequest = { upsell.value = null },
            title = { Text(tz(context, "开通会员"), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = {
                Text(message?.let { tz(context, it) } ?: tz(context, if (kind == "regen") "本报告 AI 重写次数已用完，开通会员可获得更多次数" else "本月免费规划次数已用完，开通会员可不限次数"))
            },
            confirmButton = { TextButton(onClick = { upsell.value = null; onGoMember() }) { Text(tz(context, "开通会员")) } },
            dismissButton = { TextButton(onClick = { upsell.value = null }) { Text(tz(context, "取消")) } },
        )
    }

    // Opens whenever a draft id is waiting for confirmation; both cancel and outside tap reset it
    // to empty.
    if (deleteDraftId.value.isNotBlank()) {
        // The id is copied and cleared before launching, so the dialog closes even while the
        // delete call is still running.
        AlertDialog(
            onDismissRequest = { deleteDraftId.value = "" },
            text = { Text(tz(context, "删除这份草稿？")) },
            confirmButton = {
                TextButton(onClick = {
                    val id = deleteDraftId.value
                    deleteDraftId.value = ""
                    scope.launch {
                        // The list changes only after the server confirms; on failure the draft
                        // stays and the error text is shown.
                        runCatching { api.deleteGraduateDraft(id) }.onSuccess {
                            // Drops the deleted draft from the list by id, keeping the remaining
                            // drafts in their order.
                            drafts.value = drafts.value.filter { it.str("id") != id }
                            // When the open draft is deleted, its id and local copy go, so the
                            // next save is sent without an id; the form fields stay as they are.
                            if (draftId.value == id) { draftId.value = ""; clearLocal(draftPrefs, tokenStore) }
                        }.onFailure { errorText.value = it.message ?: it.toString() }
                    }
                }) { Text(tz(context, "删除")) }
            },
            dismissButton = { TextButton(onClick = { deleteDraftId.value = "" }) { Text(tz(context, "取消")) } },
        )
    }

    // taskId is set before loadResult runs, so later section rewrites and reverts use the task
    // being shown.
    latestPrompt.value?.let { latest ->
        AlertDialog(
            onDismissRequest = { latestPrompt.value = null },
            text = { Text(tz(context, "你有一份已生成的规划报告，是否查看？")) },
            confirmButton = {
                TextButton(onClick = {
                    latestPrompt.value = null
                    val tid = latest.str("taskId")
                    taskId.value = tid
                    scope.launch { loadResult(api, sections, summary, choices, regenRemaining, disclaimer, errorText, phase, tid) }
                }) { Text(tz(context, "查看报告")) }
            },
            dismissButton = { TextButton(onClick = { latestPrompt.value = null }) { Text(tz(context, "稍后")) } },
        )
    }
}

// ---- state accessors used by the effects ----
internal fun readPhase(phase: MutableIntState): Int = phase.intValue
internal fun readLoadingProfile(state: MutableState<Boolean>): Boolean = state.value
internal fun writeGuideKey(state: MutableState<String?>, value: String?) { state.value = value }
/**
 * Null hides the quota line on the form, and the screen shows a negative value as unlimited.
 */
internal fun writeMonthRemaining(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun writeMonthLimit(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeMonthUsed(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeType(state: MutableState<String>, value: String) { state.value = value }
internal fun writeCrossMajor(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeLoadingProfile(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeLatestPrompted(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readLatestPrompted(state: MutableState<Boolean>): Boolean = state.value
internal fun writeLatestPrompt(state: MutableState<JSONObject?>, value: JSONObject) { state.value = value }
internal fun readHistory(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value
internal fun writeTaskId(state: MutableState<String>, value: String) { state.value = value }

/**
 * Whitespace-only counts as empty, e.g. " " gives false.
 */
internal fun has(fields: SnapshotStateMap<String, String>, key: String): Boolean = !fields[key].isNullOrBlank()

/**
 * Treats the value as epoch milliseconds; zero or a negative time gives an empty string, otherwise
 * local time such as "03-15 09:30".
 */
internal fun fmtDraftTime(time: Long): String =
    if (time <= 0) "" else SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))

// ---- form edits ----
internal fun setField(
    fields: SnapshotStateMap<String, String>, scope: CoroutineScope, phase: MutableIntState, loadingProfile: MutableState<Boolean>,
    saveJob: MutableState<Job?>, tokenStore: TokenStore, draftPrefs: SharedPreferences, draftId: MutableState<String>,
    step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    key: String, value: String,
) {
    // The field is written first, so the draft scheduled next already includes this edit.
    fields[key] = value
    // Every field edit restarts the debounce, so fast typing ends in a single save.
    scheduleSave(scope, phase, loadingProfile, saveJob, fields, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
}

/** 输入的同时写入字段，再延迟查学校或专业联想；清空输入时收起列表。 */
internal fun graduateScreenSuggestField(
    scope: CoroutineScope, fields: SnapshotStateMap<String, String>, phase: MutableIntState, loadingProfile: MutableState<Boolean>,
    saveJob: MutableState<Job?>, tokenStore: TokenStore, draftPrefs: SharedPreferences, draftId: MutableState<String>,
    step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    suggestJob: MutableState<Job?>, suggestKey: MutableState<String>, suggestions: MutableState<List<JSONObject>>,
    key: String, text: String, undergrad: Boolean, mode: String,
) {
    // The typed text is stored before any lookup, so it is kept even if the suggestion call fails.
    setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, key, text)
    // Cancels the lookup started for the previous keystroke, so only the newest text can fill the
    // list.
    suggestJob.value?.cancel()
    // Blank input closes the list without a lookup; suggestKey is left unchanged.
    if (text.isBlank()) {
        suggestions.value = emptyList()
        return
    }
    // Surrounding spaces are trimmed from the query, while the field keeps the text as typed.
    suggestJob.value = scope.launch { suggestField(key, text.trim(), undergrad, api, mode, suggestKey, suggestions) }
}

internal fun graduateScreenPickSuggestion(
    fields: SnapshotStateMap<String, String>, suggestJob: MutableState<Job?>, suggestions: MutableState<List<JSONObject>>,
    suggestKey: MutableState<String>, scope: CoroutineScope, phase: MutableIntState, loadingProfile: MutableState<Boolean>,
    saveJob: MutableState<Job?>, tokenStore: TokenStore, draftPrefs: SharedPreferences, draftId: MutableState<String>,
    step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    key: String, item: String,
) {
    // The lookup is cancelled before the list is cleared, so a late result cannot reopen the list
    // after the pick.
    suggestJob.value?.cancel()
    suggestions.value = emptyList()
    suggestKey.value = ""
    // Written through setField, so picking a suggestion also schedules a draft save.
    setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, key, item)
}

/** The picked suggestion goes under the key the open list belongs to; the save effect sees the edit. */
internal fun applySuggestion(
    fields: SnapshotStateMap<String, String>, scope: CoroutineScope, step: MutableIntState, errorText: MutableState<String?>,
    suggestKey: MutableState<String>, tokenStore: TokenStore, draftPrefs: SharedPreferences, suggestions: MutableState<List<JSONObject>>,
    progress: MutableIntState, saveJob: MutableState<Job?>, loadingProfile: MutableState<Boolean>, draftId: MutableState<String>,
    crossMajor: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    text: String,
) {
    // With no open list the text is dropped, but the list is still closed and the key reset.
    if (suggestKey.value.isNotBlank()) fields[suggestKey.value] = text
    suggestions.value = emptyList()
    suggestKey.value = ""
}

internal fun goStep(
    fields: SnapshotStateMap<String, String>, scope: CoroutineScope, step: MutableIntState, errorText: MutableState<String?>,
    suggestKey: MutableState<String>, suggestions: MutableState<List<JSONObject>>, scrollState: ScrollState, saveJob: MutableState<Job?>,
    tokenStore: TokenStore, phase: MutableIntState, loadingProfile: MutableState<Boolean>, draftPrefs: SharedPreferences,
    draftId: MutableState<String>, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    s: Int,
) {
    // Any step can be reached in one move, with no check that earlier steps are filled; e.g. -1
    // becomes 0.
    step.intValue = s.coerceIn(0, 3)
    // The error, the suggestion list and its key belong to the step being left, so they are
    // cleared.
    errorText.value = null
    suggestions.value = emptyList()
    suggestKey.value = ""
    // The scroll runs in its own coroutine so goStep returns at once.
    scope.launch { scrollState.scrollToTop() }
    // Saving here records the new step in the draft, so a restored draft reopens on the same step.
    scheduleSave(scope, phase, loadingProfile, saveJob, fields, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
}

// ---- AI help and samples ----
internal fun openAI(
    scope: CoroutineScope, aiOptions: MutableState<List<GradAIOption>>, aiError: MutableState<String?>, aiInstruction: MutableState<String>,
    aiGenerating: MutableState<Boolean>, sampleCategory: MutableState<String>, aiSession: MutableState<GradAISession?>,
    fields: SnapshotStateMap<String, String>, aiBusy: MutableState<Boolean>, api: ApiClient, type: MutableState<String>,
    crossMajor: MutableState<Boolean>, aiRemaining: MutableState<Int?>, fieldKey: String, mode: String,
) {
    // A new session object is created on each open and handed to openAi, so results are tied to
    // this session.
    val session = GradAISession(fieldKey, mode)
    // All dialog state is reset before the launch, so the dialog opens empty instead of showing
    // the last session's options or error.
    aiSession.value = session
    aiOptions.value = emptyList()
    aiError.value = null
    aiInstruction.value = ""
    aiGenerating.value = false
    sampleCategory.value = ""
    scope.launch { openAi(mode, session, fields, aiBusy, aiError, api, type, aiOptions, aiGenerating, sampleCategory, crossMajor, aiInstruction, aiRemaining) }
}

internal suspend fun loadSamples(
    fields: SnapshotStateMap<String, String>, aiBusy: MutableState<Boolean>, aiError: MutableState<String?>, api: ApiClient,
    type: MutableState<String>, aiOptions: MutableState<List<GradAIOption>>, aiGenerating: MutableState<Boolean>,
    sampleCategory: MutableState<String>, session: GradAISession,
) {
    aiBusy.value = true
    // Looks up the type's label in TYPES; an unknown type sends an empty label.
    val typeLabel = TYPES.find { it.first == type.value }?.second.orEmpty()
    // Uses the target major, falls back to the undergraduate major, and sends "" when both are
    // blank.
    val major = fields["targetMajor"].orEmpty().ifBlank { fields["undergradMajor"].orEmpty() }
    runCatching { api.graduateSamples(session.field, typeLabel, major) }.onSuccess { res ->
        aiOptions.value = optionsFrom(res, "_list", "samples", "rows", "list")
        sampleCategory.value = res.str("category")
        // Stores the server's generating flag; a missing key gives false.
        aiGenerating.value = res.optBoolean("generating")
    }.onFailure { aiError.value = it.message ?: "加载失败，请稍后再试" }
    // Reset after either outcome, so the busy indicator clears on success and on failure.
    aiBusy.value = false
}

internal suspend fun runAssist(
    fields: SnapshotStateMap<String, String>, aiBusy: MutableState<Boolean>, aiError: MutableState<String?>,
    aiOptions: MutableState<List<GradAIOption>>, type: MutableState<String>, crossMajor: MutableState<Boolean>,
    aiInstruction: MutableState<String>, api: ApiClient, aiRemaining: MutableState<Int?>, session: GradAISession,
) {
    aiBusy.value = true
    aiError.value = null
    // Sends the current text of the session's field plus the whole form as "profile", so the
    // server sees every answer, not just the edited field.
    val body = JSONObject()
        .put("field", session.field)
        .put("mode", session.mode)
        .put("text", fields[session.field].orEmpty())
        .put("type", type.value)
        .put("crossMajor", crossMajor.value)
        .put("instruction", aiInstruction.value.trim())
        .put("profile", JSONObject(fields.toMap()))
    runCatching { api.graduateAssist(body) }.onSuccess { res ->
        aiOptions.value = optionsFrom(res, "options", "suggestions").ifEmpty {
            listOf(GradAIOption("", res.str("suggestion", "content"))).filter { it.content.isNotBlank() }
        }
        // Only updated when the key is present; otherwise the previous count is kept.
        if (res.has("remaining")) aiRemaining.value = res.optIntCompat("remaining")
    }.onFailure { aiError.value = it.message ?: "生成失败，请稍后再试" }
    aiBusy.value = false
}

/**
 * Reads the first key whose value is an array; no match gives an empty list. Object entries map to
 * id and content, other entries to their string form, and blank content is dropped, e.g.
 * {"samples":["a",""]} gives one option with an empty id and content "a".
 */
private fun optionsFrom(res: JSONObject, vararg keys: String): List<GradAIOption> {
    val arr = keys.firstNotNullOfOrNull { res.optJSONArray(it) } ?: JSONArray()
    return (0 until arr.length()).map { i ->
        val o = arr.optJSONObject(i)
        if (o != null) GradAIOption(o.str("id", "sampleId"), o.str("content", "text")) else GradAIOption("", arr.optString(i))
    }.filter { it.content.isNotBlank() }
}

/** Puts an AI option or sample into the session's field, after the text already there or in its place. */
internal fun graduateScreenApplyOption(
    map: SnapshotStateMap<String, String>, scope: CoroutineScope, client: ApiClient, aiSession: MutableState<GradAISession?>,
    notice: MutableState<String?>, phase: MutableIntState, loadingProfile: MutableState<Boolean>, saveJob: MutableState<Job?>,
    store: TokenStore, preferences: SharedPreferences, draftId: MutableState<String>, step: MutableIntState,
    type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    option: GradAIOption, field: String, append: Boolean,
) {
    // Trailing whitespace is trimmed before joining, so appending never leaves blank lines between
    // the texts.
    val old = map[field].orEmpty().trimEnd()
    // Example: old "abc  " with append gives "abc\n" followed by the option; when the old text is
    // blank the option replaces it even in append mode.
    val text = if (append && old.isNotBlank()) old + "\n" + option.content else option.content
    setField(map, scope, phase, loadingProfile, saveJob, store, preferences, draftId, step, type, crossMajor, savingDraft, pendingSave, client, draftSaved, drafts, field, text)
    // Only samples carry an id; their use is counted on the server.
    if (option.sampleId.isNotBlank()) scope.launch { applyGraduateOption(client, option) }
    // The dialog is closed first, and the notice then confirms the action and clears itself after
    // 2.5 s.
    aiSession.value = null
    notice.value = if (append) "已追加到输入框" else "已替换输入框内容"
}

// ---- drafts ----
private fun localKey(tokenStore: TokenStore): String = "graduate_draft_" + tokenStore.userId().orEmpty()

/**
 * The body carries draft metadata at the top level and the form, with type and crossMajor as a
 * boolean, under "data".
 */
private fun draftBody(
    draftId: MutableState<String>, step: MutableIntState, fields: SnapshotStateMap<String, String>,
    type: MutableState<String>, crossMajor: MutableState<Boolean>,
): JSONObject {
    val data = JSONObject(fields.toMap()).put("type", type.value).put("crossMajor", crossMajor.value)
    return JSONObject().apply {
        // While draftId is empty the body has no "id" key.
        if (draftId.value.isNotBlank()) put("id", draftId.value)
        put("type", type.value)
        // Stores the type's label from TYPES, or an empty string when the type is not listed.
        put("typeLabel", TYPES.find { it.first == type.value }?.second.orEmpty())
        put("step", step.intValue)
        // Example: targetMajor blank and targetField "AI" gives the title "AI"; with all three
        // blank the title is "".
        put("title", listOf("targetMajor", "targetField", "undergradMajor").firstNotNullOfOrNull { k -> fields[k]?.takeIf { it.isNotBlank() } }.orEmpty())
        put("data", data)
    }
}

/**
 * Replaces the form wholesale: old fields are cleared first, so keys missing in json end up empty.
 */
internal fun applyData(
    fields: SnapshotStateMap<String, String>, type: MutableState<String>, crossMajor: MutableState<Boolean>, step: MutableIntState,
    suggestions: MutableState<List<JSONObject>>, suggestKey: MutableState<String>, json: JSONObject, stepIndex: Int,
) {
    fields.clear()
    json.keys().forEach { key ->
        if (key == "type" || key == "crossMajor") return@forEach
        val value = json.optString(key)
        // Blank values and the literal "null" are not copied, so they never become field entries.
        if (value.isNotBlank() && value != "null") fields[key] = value
    }
    // Only a type listed in TYPES is applied; an unknown or missing type keeps the current one.
    json.str("type").takeIf { value -> TYPES.any { it.first == value } }?.let { type.value = it }
    // Accepts both "true", the string form of draftBody's boolean, and "是", the submit payload's
    // form; anything else gives false.
    crossMajor.value = json.optString("crossMajor").let { it == "true" || it == "是" }
    // Out-of-range step values are clamped, e.g. 7 becomes 3.
    step.intValue = stepIndex.coerceIn(0, 3)
    suggestions.value = emptyList()
    suggestKey.value = ""
}

internal fun saveLocal(
    draftPrefs: SharedPreferences, draftId: MutableState<String>, step: MutableIntState, fields: SnapshotStateMap<String, String>,
    type: MutableState<String>, crossMajor: MutableState<Boolean>, tokenStore: TokenStore,
) {
    // apply() writes in the background, and the entry is stored per user under localKey.
    draftPrefs.edit().putString(localKey(tokenStore), draftBody(draftId, step, fields, type, crossMajor).toString()).apply()
}

internal fun restoreLocal(
    draftPrefs: SharedPreferences, tokenStore: TokenStore, draftId: MutableState<String>, fields: SnapshotStateMap<String, String>,
    type: MutableState<String>, crossMajor: MutableState<Boolean>, step: MutableIntState,
    suggestions: MutableState<List<JSONObject>>, suggestKey: MutableState<String>,
) {
    // A missing entry or one that fails to parse returns without changing anything.
    val json = draftPrefs.getString(localKey(tokenStore), null)?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return
    // The id may be empty if the draft never reached the server.
    draftId.value = json.str("id")
    // The step is read from the top level and the fields from "data"; missing data clears the
    // form.
    applyData(fields, type, crossMajor, step, suggestions, suggestKey, json.optJSONObject("data") ?: JSONObject(), json.optIntCompat("step"))
}

internal fun clearLocal(draftPrefs: SharedPreferences, tokenStore: TokenStore) {
    // Removes only this user's entry, leaving other users' drafts in the file.
    draftPrefs.edit().remove(localKey(tokenStore)).apply()
}

internal suspend fun loadDrafts(tokenStore: TokenStore, api: ApiClient, drafts: MutableState<List<JSONObject>>) {
    // Signed-out users keep whatever list is already held.
    if (!tokenStore.isLoggedIn()) return
    // Failures are ignored, so the list stays as it was.
    runCatching { api.graduateDrafts() }.onSuccess { drafts.value = it }
}

/** Waits a moment after the last edit, then keeps the form locally and on the server. */
internal fun scheduleSave(
    scope: CoroutineScope, phase: MutableIntState, loadingProfile: MutableState<Boolean>, saveJob: MutableState<Job?>,
    fields: SnapshotStateMap<String, String>, tokenStore: TokenStore, draftPrefs: SharedPreferences, draftId: MutableState<String>,
    step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
) {
    // Nothing is scheduled outside the form phase or while loading.
    if (phase.intValue != 0 || loadingProfile.value) return
    // Cancelling the previous job gives the debounce: with edits every 500 ms, only the job
    // started after the last edit survives its 1200 ms wait.
    saveJob.value?.cancel()
    // Cleared at once, so the auto-saved label hides as soon as the form changes.
    draftSaved.value = false
    saveJob.value = scope.launch {
        delay(1200)
        // Checked after the delay, against the fields as they are by then; an all-blank form is
        // not saved.
        if (fields.values.none { it.isNotBlank() }) return@launch
        // The local copy is written first and saveRemote runs next; saveRemote returns early when
        // signed out.
        saveLocal(draftPrefs, draftId, step, fields, type, crossMajor, tokenStore)
        saveRemote(fields, tokenStore, phase, loadingProfile, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
    }
}

internal suspend fun saveRemote(
    fields: SnapshotStateMap<String, String>, tokenStore: TokenStore, phase: MutableIntState, loadingProfile: MutableState<Boolean>,
    draftPrefs: SharedPreferences, draftId: MutableState<String>, step: MutableIntState, type: MutableState<String>,
    crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>, pendingSave: MutableState<Boolean>, api: ApiClient,
    draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
) {
    // Checks the same conditions again, since it can also be reached through the pendingSave
    // rerun.
    if (!tokenStore.isLoggedIn() || phase.intValue != 0 || loadingProfile.value || fields.values.none { it.isNotBlank() }) return
    // A save still running only notes that another one is due once it returns.
    if (savingDraft.value) {
        pendingSave.value = true
        return
    }
    // Set before the call, so a save requested during the request only marks pendingSave.
    savingDraft.value = true
    // On success the returned id, when non-blank, becomes the draft id.
    runCatching { api.saveGraduateDraft(draftBody(draftId, step, fields, type, crossMajor)) }.onSuccess { res ->
        val id = res.str("id")
        if (id.isNotBlank()) {
            draftId.value = id
            // Puts the saved draft first and removes any older copy with the same id.
            drafts.value = listOf(res) + drafts.value.filter { it.str("id") != id }
            // Rewrites the local copy so it carries the server id.
            saveLocal(draftPrefs, draftId, step, fields, type, crossMajor, tokenStore)
        }
        // Set true even when no id came back; on failure it stays false.
        draftSaved.value = true
    }
    // Cleared after success and failure alike, so the next request can start.
    savingDraft.value = false
    if (pendingSave.value) {
        pendingSave.value = false
        // The rerun reads the current holders, so it sends the latest form once rather than
        // replaying each skipped request.
        saveRemote(fields, tokenStore, phase, loadingProfile, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts)
    }
}

internal fun newDraft(
    scope: CoroutineScope, saveJob: MutableState<Job?>, fields: SnapshotStateMap<String, String>, tokenStore: TokenStore,
    phase: MutableIntState, loadingProfile: MutableState<Boolean>, draftPrefs: SharedPreferences, draftId: MutableState<String>,
    step: MutableIntState, type: MutableState<String>, crossMajor: MutableState<Boolean>, savingDraft: MutableState<Boolean>,
    pendingSave: MutableState<Boolean>, api: ApiClient, draftSaved: MutableState<Boolean>, drafts: MutableState<List<JSONObject>>,
    suggestions: MutableState<List<JSONObject>>, suggestKey: MutableState<String>,
) {
    // The pending debounced save is cancelled first, so the old form cannot be saved over the new
    // draft.
    saveJob.value?.cancel()
    // startNewDraft receives every holder it may reset and runs in its own coroutine.
    scope.launch { startNewDraft(fields, tokenStore, phase, loadingProfile, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestions, suggestKey) }
}

internal suspend fun graduateScreenResumeDraft(
    api: ApiClient, saveJob: MutableState<Job?>, draftId: MutableState<String>, fields: SnapshotStateMap<String, String>,
    type: MutableState<String>, crossMajor: MutableState<Boolean>, step: MutableIntState, suggestions: MutableState<List<JSONObject>>,
    suggestKey: MutableState<String>, draftPrefs: SharedPreferences, tokenStore: TokenStore, errorText: MutableState<String?>,
    scope: CoroutineScope, notice: MutableState<String?>, id: String,
) {
    // The pending debounced save is cancelled first, so the current form is not saved once the
    // fetched draft has been applied.
    saveJob.value?.cancel()
    runCatching { api.graduateDraft(id) }.onSuccess { d ->
        applyData(fields, type, crossMajor, step, suggestions, suggestKey, d.optJSONObject("data") ?: d, d.optIntCompat("step"))
        // The requested id is used, not one read from the response.
        draftId.value = id
        // Stores the restored draft locally with its id.
        saveLocal(draftPrefs, draftId, step, fields, type, crossMajor, tokenStore)
        errorText.value = null
        notice.value = "已恢复草稿"
    }.onFailure { errorText.value = it.message ?: it.toString() }
}

// ---- submit, progress and report ----
private fun graduatePayload(fields: SnapshotStateMap<String, String>, type: MutableState<String>, crossMajor: MutableState<Boolean>): JSONObject {
    // crossMajor is sent as "是" or "否" here, while drafts keep it as a boolean.
    val payload = JSONObject(fields.toMap()).put("type", type.value).put("crossMajor", if (crossMajor.value) "是" else "否")
    // Splits on ASCII and full-width commas, e.g. "北京，上海, " gives ["北京", "上海"].
    val cities = fields["targetCities"].orEmpty().split(',', '，').map { it.trim() }.filter { it.isNotBlank() }
    // The city string from the fields is replaced by the array.
    return payload.put("targetCities", JSONArray(cities))
}

internal fun startPolling(
    scope: CoroutineScope, pollJob: MutableState<Job?>, taskId: MutableState<String>, progress: MutableIntState,
    progressMessage: MutableState<String>, elapsed: MutableIntState, logs: MutableState<List<String>>, phase: MutableIntState,
    api: ApiClient, errorText: MutableState<String?>, sections: SnapshotStateList<GradSection>, summary: MutableState<String>,
    choices: MutableState<List<GradChoice>>, regenRemaining: MutableIntState, disclaimer: MutableState<String>,
    history: MutableState<List<JSONObject>>, tid: String,
) {
    // The previous poll is cancelled and all progress state reset before phase becomes 1, so old
    // numbers are never shown for the new task.
    pollJob.value?.cancel()
    taskId.value = tid
    progress.intValue = 0
    progressMessage.value = ""
    elapsed.intValue = 0
    logs.value = emptyList()
    phase.intValue = 1
    // The job is stored so a later startPolling or the disposable can find it.
    pollJob.value = scope.launch {
        pollGraduate(tid, api, errorText, progress, progressMessage, elapsed, logs, sections, summary, choices, regenRemaining, disclaimer, phase, history)
    }
}

internal suspend fun loadResult(
    api: ApiClient, sections: SnapshotStateList<GradSection>, summary: MutableState<String>, choices: MutableState<List<GradChoice>>,
    regenRemaining: MutableIntState, disclaimer: MutableState<String>, errorText: MutableState<String?>, phase: MutableIntState,
    taskId: String,
) {
    // On failure the error is shown and the screen goes back to the form.
    runCatching { api.graduateResult(taskId) }.onSuccess { r ->
        val arr = r.optJSONArray("sections") ?: JSONArray()
        sections.clear()
        // Entries that are not objects are skipped.
        sections.addAll((0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map {
            GradSection(it.str("key"), it.str("title"), it.str("content"), it.optBoolean("canRevert"))
        })
        val list = r.optJSONArray("choices") ?: JSONArray()
        // The tier comes from "tier" or "category", using the str helper with both keys.
        choices.value = (0 until list.length()).mapNotNull { list.optJSONObject(it) }.map { GradChoice(it.str("tier", "category"), it) }
        summary.value = r.str("summary")
        regenRemaining.intValue = r.optIntCompat("regenRemaining")
        disclaimer.value = r.str("disclaimer")
        // The phase is set last, after sections, choices, summary, count and disclaimer are
        // filled.
        phase.intValue = 2
    }.onFailure {
        errorText.value = it.message ?: it.toString()
        // Goes back to the form even if the report was open before.
        phase.intValue = 0
    }
}

internal suspend fun loadHistory(api: ApiClient, history: MutableState<List<JSONObject>>) {
    // Failures are ignored, so the list keeps its previous value.
    runCatching { api.graduateMyReports() }.onSuccess { history.value = it }
}

private fun replaceSection(sections: SnapshotStateList<GradSection>, key: String, res: JSONObject, canRevert: Boolean) {
    // A key with no matching section changes nothing.
    val i = sections.indexOfFirst { it.key == key }
    // Blank content in the response keeps the old text; only the revert flag changes then.
    if (i >= 0) sections[i] = sections[i].copy(content = res.str("content").ifBlank { sections[i].content }, canRevert = canRevert)
}

private suspend fun regenerateSection(
    api: ApiClient, section: GradSection, taskId: MutableState<String>, sections: SnapshotStateList<GradSection>,
    regenRemaining: MutableIntState, errorText: MutableState<String?>, busySection: MutableState<String?>,
    upsell: MutableState<Pair<String, String?>?>, instruction: String,
) {
    // The instruction is trimmed before sending; taskId is read at call time.
    runCatching { api.regenerateGraduateSection(taskId.value, section.key, instruction.trim()) }.onSuccess { res ->
        replaceSection(sections, section.key, res, res.optBoolean("canRevert", true))
        if (res.has("remaining")) regenRemaining.intValue = res.optIntCompat("remaining")
    }.onFailure {
        // Rewrites used up: the server's message goes to the membership upsell.
        val m = it.message.orEmpty()
        // Only messages containing "用完" go to the upsell with the count set to 0; any other
        // failure becomes errorText.
        if (m.contains("用完")) { regenRemaining.intValue = 0; upsell.value = "regen" to m } else errorText.value = it.message ?: it.toString()
    }
    // Reset after success and failure, so the section stops showing as busy.
    busySection.value = null
}

internal suspend fun revertSection(
    api: ApiClient, section: GradSection, taskId: MutableState<String>, sections: SnapshotStateList<GradSection>,
    regenRemaining: MutableIntState, errorText: MutableState<String?>, busySection: MutableState<String?>,
) {
    // Unlike a rewrite, a missing canRevert defaults to false here.
    runCatching { api.revertGraduateSection(taskId.value, section.key) }.onSuccess { res ->
        replaceSection(sections, section.key, res, res.optBoolean("canRevert"))
        if (res.has("remaining")) regenRemaining.intValue = res.optIntCompat("remaining")
    }.onFailure { errorText.value = it.message ?: it.toString() }
    // Reset after either outcome, like regenerateSection.
    busySection.value = null
}
