/*
 * 兴趣成长：标签收集 → 智能建议 → 学段测评 → 志愿衔接。题库与报告都在本地 InterestEngine，
 * 离线可用；测评交卷时再请服务端 analyzeInterest 增强（失败保留本地报告）。未答完的测评存草稿，
 * 回到本页可从上次的题继续。报告可分享、问 AI、带去志愿推荐；历史保留最近几份并对比最近两份。
 */
package com.dalrovel.student.ui.interest

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** 本页的几个视图：首页、爱好收集、答题、报告、历史。 */
private enum class InterestView { HOME, HOBBIES, QUIZ, REPORT, HISTORY }

/**
 * Owns all of the flow's state and chooses which of the five views to draw through view. The child
 * composables never change this state themselves; they report through callbacks, and those
 * callbacks set view, stage, index, answers or report here. Stored data lives in InterestEngine,
 * so the values held here only cover the current session. Each answered question and the quit
 * button write a draft, and finishing a quiz writes a result.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InterestGrowScreen(
    api: ApiClient,
    studentId: String,
    onBack: () -> Unit,
    onRecommend: () -> Unit = {},
    onAiAsk: (String) -> Unit = {},
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var view by remember { mutableStateOf(InterestView.HOME) }
    // 每次回到首页都重读本地存储，草稿、最近报告与历史随之刷新。
    var revision by remember { mutableIntStateOf(0) }
    // Stage code of the quiz in progress. It decides which question list the QUIZ branch loads. It
    // is also the stage that "again" restarts when the current report carries no stage of its own.
    var stage by remember { mutableStateOf("primary") }
    // Zero-based position in the current question list. The draft stores this value, and the home
    // view's resume card shows it plus one.
    var index by remember { mutableIntStateOf(0) }
    // Maps each question id to the value of its chosen option. QuizStep receives this same map and
    // only reads it, so a change here immediately re-colours the chosen button there.
    val answers = remember { mutableStateMapOf<String, String>() }
    // The report the REPORT view shows; that branch draws nothing while this is null.
    var report by remember { mutableStateOf<JSONObject?>(null) }
    // True while finishQuiz runs. QuizStep disables every button while it is set, so a second tap
    // cannot launch a second analysis.
    var submitting by remember { mutableStateOf(false) }

    // Every route back to the home view passes through here: the back button from a sub-view,
    // quitting the quiz, saving hobbies and the report's home button.
    fun goHome() { revision++; view = InterestView.HOME }
    // Starts a fresh run when called with only a code, or resumes a draft when from and saved come
    // from it. Clearing answers before putAll keeps answers from an earlier stage out of the new
    // run. For example, resuming a draft with from = 3 and three saved answers opens question 4
    // with those answers kept.
    fun startQuiz(code: String, from: Int = 0, saved: Map<String, String> = emptyMap()) {
        // stage is set before the view switches, so the QUIZ branch's remember(stage) loads the
        // matching question list.
        stage = code; index = from; answers.clear(); answers.putAll(saved); view = InterestView.QUIZ
    }
    // 交卷：先出本地报告，再请服务端增强；服务端失败不影响本地结果。
    fun finishQuiz() {
        // submitting is raised before the coroutine is launched, so the quiz buttons are disabled
        // while the network call is still pending.
        submitting = true
        scope.launch {
            // The local report is built first from a snapshot of the answers plus the saved
            // hobbies. It is the fallback whenever the server path throws.
            val local = InterestEngine.analyze(stage, answers.toMap(), InterestEngine.loadHobbies(ctx))
            val result = try {
                // The request body is a flat object from question id to chosen value; for example,
                // answers {q1=A} become {"q1":"A"}.
                val body = JSONObject().also { o -> answers.forEach { (k, v) -> o.put(k, v) } }
                // Both the server call and the merge sit inside the try block, so an Exception
                // from either one falls back to the local report.
                InterestEngine.mergeServer(local, api.analyzeInterest(stage, studentId, body))
            } catch (e: Exception) {
                // The exception is dropped without any message; the user simply receives the local
                // report.
                local
            }
            // The result is stored through InterestEngine before the view switches to REPORT.
            InterestEngine.saveResult(ctx, result)
            report = result
            submitting = false
            view = InterestView.REPORT
        }
    }

    val palette = LocalAppearancePalette.current
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        // Back works on two levels: from any sub-view it returns home through goHome, and only on
        // the home view does it leave the screen through onBack.
        TopAppBar(
            title = { Text(L10n.tr(ctx, "interest_title"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                TextButton(onClick = { if (view == InterestView.HOME) onBack() else goHome() }) { Text(L10n.tz(ctx, "返回")) }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        // One scrolling column hosts every view. Each view's composables emit straight into it, so
        // the 12 dp spacing applies between their top-level items.
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (view) {
                // onResume passes the draft triple of stage code, question index and answers
                // straight into startQuiz.
                InterestView.HOME -> InterestHome(
                    revision = revision,
                    onHobbies = { view = InterestView.HOBBIES },
                    onStart = { startQuiz(it) },
                    onResume = { d -> startQuiz(d.first, d.second, d.third) },
                    onReport = { report = it; view = InterestView.REPORT },
                    onHistory = { view = InterestView.HISTORY },
                    onRecommend = onRecommend,
                )
                // A hobby report goes straight to the REPORT view. Saving hobbies without a report
                // goes home, which also reloads the hobby count shown there.
                InterestView.HOBBIES -> HobbyCollect(
                    onReport = { r -> report = r; view = InterestView.REPORT },
                    onSaved = { goHome() },
                )
                InterestView.QUIZ -> {
                    // The question list is remembered per stage, so recomposing after each answer
                    // does not reload it; a new stage code produces a new list.
                    val qs = remember(stage) { InterestEngine.questions(stage) }
                    QuizStep(
                        stage = stage,
                        questions = qs,
                        index = index,
                        answers = answers,
                        submitting = submitting,
                        onAnswer = { qid, value ->
                            answers[qid] = value
                            if (index + 1 >= qs.size) {
                                // The last question submits instead of advancing. With 10
                                // questions, answering at index 9 gives 10 >= 10, so finishQuiz
                                // runs and index stays 9. Re-answering an earlier question after
                                // going back also moves forward.
                                finishQuiz()
                            } else {
                                // index advances before the draft is saved, so the draft holds the
                                // next question's position and a resume opens at the first
                                // unanswered question.
                                index += 1
                                InterestEngine.saveDraft(ctx, stage, index, answers.toMap())
                            }
                        },
                        onPrev = { if (index > 0) index -= 1 },
                        onExit = {
                            InterestEngine.saveDraft(ctx, stage, index, answers.toMap())
                            Toast.makeText(ctx, L10n.tr(ctx, "interest_saved"), Toast.LENGTH_SHORT).show()
                            goHome()
                        },
                    )
                }
                // While report is null this branch draws nothing, and only the back button works.
                // "Again" reopens hobby collection for a hobby-based report. Otherwise it restarts
                // the report's own stage, or the current stage if the report has none. The AI
                // prompt is the share text with a question line appended.
                InterestView.REPORT -> report?.let { r ->
                    InterestReport(
                        r = r,
                        onShare = { shareText(ctx, InterestEngine.shareText(r)) },
                        onAiAsk = { onAiAsk(InterestEngine.shareText(r) + "\n" + L10n.tz(ctx, "问 AI 解读")) },
                        onRecommend = onRecommend,
                        onAgain = {
                            if (r.optString("reportSource") == "hobbies") view = InterestView.HOBBIES
                            else startQuiz(r.optString("stage").ifBlank { stage })
                        },
                        onHome = { goHome() },
                    )
                }
                // Opening a history entry reuses the REPORT view, so its again and home buttons
                // behave exactly as they do for a fresh report.
                InterestView.HISTORY -> InterestHistory(onOpen = { report = it; view = InterestView.REPORT })
            }
        }
    }
}

/**
 * Emits straight into the caller's column. It draws a header, then a resume card if a draft exists
 * and a recent-report card if a result exists. Next come the hobby step and one card for each
 * regular stage and each specialty test, followed by the history and recommendation buttons. All
 * stored data is read once per revision value.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun InterestHome(
    revision: Int,
    onHobbies: () -> Unit,
    onStart: (String) -> Unit,
    onResume: (Triple<String, Int, Map<String, String>>) -> Unit,
    onReport: (JSONObject) -> Unit,
    onHistory: () -> Unit,
    onRecommend: () -> Unit,
) {
    val ctx = LocalContext.current
    // The draft is a triple of stage code, zero-based question index and saved answers. A null
    // draft, like a null result below, hides its card.
    val draft = remember(revision) { InterestEngine.loadDraft(ctx) }
    val last = remember(revision) { InterestEngine.loadResult(ctx) }
    val hobbies = remember(revision) { InterestEngine.loadHobbies(ctx) }
    // Collection of completed stage codes; both the regular stage cards and the specialty count
    // check membership in it.
    val done = remember(revision) { InterestEngine.completedStages(ctx) }
    val history = remember(revision) { InterestEngine.loadHistory(ctx) }

    LuxSurface(cornerRadius = 20.dp, highlighted = true, padding = 16.dp) {
        Column {
            Text(L10n.tz(ctx, "发现真实兴趣"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(L10n.tz(ctx, "标签收集 → 智能建议 → 学段测评 → 志愿衔接"), color = ZybColors.textSecondary, fontSize = 12.sp)
            Text(
                listOf("可离线", "可分享", "不承诺录取").joinToString(" · ") { L10n.tz(ctx, it) },
                color = ZybColors.primary, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
    draft?.let { d ->
        LuxSurface(cornerRadius = 16.dp, onClick = { onResume(d) }) {
            Column {
                Text(L10n.tr(ctx, "interest_unfinished"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
                // d.second is zero-based, so adding one shows the one-based number of the question
                // the resume opens at.
                Text(L10n.tz(ctx, "{0} · 已答到第 {1} 题", InterestEngine.stageName(d.first), d.second + 1), color = ZybColors.textSecondary, fontSize = 13.sp)
                Text(L10n.tr(ctx, "interest_continue_hint"), color = ZybColors.primary, fontSize = 12.sp)
            }
        }
    }
    last?.let { r ->
        LuxSurface(cornerRadius = 16.dp, onClick = { onReport(r) }) {
            Column {
                Text(L10n.tr(ctx, "interest_recent"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
                Text(L10n.tz(ctx, "主导优势：{0}（{1}）", primaryName(r), r.optInt("primaryScore")), color = ZybColors.textSecondary, fontSize = 13.sp)
            }
        }
    }
    // 第一步：爱好收集
    LuxSurface(cornerRadius = 16.dp, onClick = onHobbies) {
        Column {
            Text(L10n.tz(ctx, "第一步") + " · " + L10n.tr(ctx, "interest_step1_title"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
            Text(L10n.tr(ctx, "interest_step1_sub"), color = ZybColors.textSecondary, fontSize = 12.sp)
            Text(L10n.t(ctx, "interest_collected_n", hobbies.size), color = ZybColors.primary, fontSize = 12.sp)
        }
    }
    // 第二步：按学段测评
    Text(L10n.tz(ctx, "第二步") + " · " + L10n.tr(ctx, "interest_step2_title"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
    // A card is marked done when its code is in the completed set. Tapping it always starts at the
    // first question with no answers, whatever draft exists.
    InterestEngine.stages().forEach { s -> TestCard(s, s.optString("code") in done) { onStart(s.optString("code")) } }
    val types = InterestEngine.specialtyTypes()
    Text(L10n.tz(ctx, "专项多点测试"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
    // Counts the specialty tests whose codes are in the completed set; for example, 2 of 5 types
    // done shows 2/5.
    Text(
        L10n.tz(ctx, "已完成 {0}/{1} · 风格/价值观/选科/职业锚/多元智能", types.count { it.optString("code") in done }, types.size),
        color = ZybColors.textSecondary, fontSize = 12.sp,
    )
    types.forEach { s -> TestCard(s, s.optString("code") in done) { onStart(s.optString("code")) } }
    // 第三步：历史对比与志愿衔接
    if (history.isNotEmpty()) {
        // The history button appears only when at least one past report is stored.
        OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(ctx, "测评历史与对比")) }
    }
    Button(onClick = onRecommend, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(ctx, "用兴趣结果去做志愿推荐")) }
}

@Composable
private fun TestCard(s: JSONObject, done: Boolean, onClick: () -> Unit) {
    val ctx = LocalContext.current
    LuxSurface(cornerRadius = 16.dp, highlighted = false, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(s.optString("icon"), fontSize = 24.sp, modifier = Modifier.padding(end = 12.dp))
            Column(Modifier.weight(1f)) {
                Text(L10n.tz(ctx, s.optString("name")) + " · " + L10n.tz(ctx, s.optString("ages")), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
                Text(L10n.tz(ctx, s.optString("description")), color = ZybColors.textSecondary, fontSize = 12.sp)
                // The question count is looked up from InterestEngine by code each time the card
                // composes; it is not read from s.
                Text(
                    L10n.tz(ctx, "约 {0} 分钟 · {1} 题 · 可离线", s.optInt("durationMinutes"), InterestEngine.questions(s.optString("code")).size),
                    color = ZybColors.textMuted, fontSize = 11.sp,
                )
            }
            // A done card shows a green completed label instead of the start label, but it stays
            // tappable and starts a new run.
            Text(
                if (done) L10n.tz(ctx, "已测") else L10n.tr(ctx, "interest_start"),
                color = if (done) ZybColors.green else ZybColors.primary, fontWeight = FontWeight.Bold, fontSize = 12.sp,
            )
        }
    }
}

/**
 * Edits a working list seeded from the saved hobbies; nothing is stored until one of the two
 * bottom buttons runs. Catalog chips toggle membership, and custom input is split and appended.
 * Any picked hobby that is in no catalog group gets its own removable chip.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun HobbyCollect(onReport: (JSONObject) -> Unit, onSaved: () -> Unit) {
    val ctx = LocalContext.current
    // remember has no key, so edits survive recomposition but the list starts again from storage
    // each time this view is entered.
    val picked = remember { mutableStateListOf<String>().apply { addAll(InterestEngine.loadHobbies(ctx)) } }
    var custom by remember { mutableStateOf("") }
    Text(L10n.tz(ctx, "点亮你的兴趣图鉴"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp)
    Text(L10n.tz(ctx, "勾选真正愿意主动做的事"), color = ZybColors.textPrimary)
    Text(L10n.tz(ctx, "比「别人说该学」更重要 · 可多选 · 可自定义"), color = ZybColors.textSecondary, fontSize = 12.sp)
    InterestEngine.hobbyCatalog.forEach { g ->
        LuxSurface(cornerRadius = 16.dp, highlighted = false) {
            Column {
                Text(L10n.tz(ctx, g.group), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
                FlowRow {
                    // Tapping a chip toggles that hobby in or out of picked, which keeps insertion
                    // order.
                    g.items.forEach { h ->
                        FilterChip(
                            selected = h in picked,
                            onClick = { if (h in picked) picked.remove(h) else picked.add(h) },
                            label = { Text(L10n.tz(ctx, h)) },
                            modifier = Modifier.padding(4.dp),
                        )
                    }
                }
            }
        }
    }
    // 自定义爱好：目录外、真正喜欢的事
    LuxSurface(cornerRadius = 16.dp, highlighted = false) {
        Column {
            Text(L10n.tz(ctx, "自定义爱好"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold)
            Text(L10n.tz(ctx, "写下目录里没有、却真正喜欢的事"), color = ZybColors.textSecondary, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = custom, onValueChange = { custom = it }, singleLine = true,
                    placeholder = { Text(L10n.tz(ctx, "例如：航模、排球、天文")) },
                    modifier = Modifier.weight(1f),
                )
                // Input is split on the enumeration comma, the ASCII comma and the full-width
                // comma, then trimmed. Blank entries and ones already picked are dropped. filter
                // checks picked before anything is added, so distinct is what removes repeats
                // within one entry: "航模、排球, 航模" adds two hobbies. The field is cleared even when
                // nothing was added.
                TextButton(onClick = {
                    custom.split('、', ',', '，').map { it.trim() }.filter { it.isNotBlank() && it !in picked }.distinct().forEach { picked.add(it) }
                    custom = ""
                }) { Text(L10n.tr(ctx, "interest_add")) }
            }
            // 自定义的爱好不在目录里，也列出来以便取消
            val extra = picked.filter { h -> InterestEngine.hobbyCatalog.none { h in it.items } }
            // extra holds picked hobbies found in no catalog group. Their chips are always
            // selected, so a tap only removes them, and their labels are shown as typed, without
            // L10n.
            if (extra.isNotEmpty()) {
                FlowRow {
                    extra.forEach { h ->
                        FilterChip(selected = true, onClick = { picked.remove(h) }, label = { Text(h) }, modifier = Modifier.padding(4.dp))
                    }
                }
            }
        }
    }
    Text(L10n.t(ctx, "interest_selected_n", picked.size), color = ZybColors.primary, fontWeight = FontWeight.Bold)
    // Generating a report needs at least one hobby. It saves the selection, builds the report
    // locally from the hobbies with no server call, stores that report and shows it.
    Button(onClick = {
        if (picked.isEmpty()) {
            Toast.makeText(ctx, L10n.tr(ctx, "interest_need_one"), Toast.LENGTH_SHORT).show()
        } else {
            InterestEngine.saveHobbies(ctx, picked.toList())
            val r = InterestEngine.analyzeFromHobbies(picked.toList())
            InterestEngine.saveResult(ctx, r)
            onReport(r)
        }
    }, modifier = Modifier.fillMaxWidth()) { Text(L10n.tr(ctx, "interest_gen_report")) }
    // Saves the selection, including an empty one, and returns home without producing a report.
    OutlinedButton(onClick = {
        InterestEngine.saveHobbies(ctx, picked.toList())
        Toast.makeText(ctx, L10n.t(ctx, "interest_saved_n", picked.size), Toast.LENGTH_SHORT).show()
        onSaved()
    }, modifier = Modifier.fillMaxWidth()) { Text(L10n.tr(ctx, "interest_save_home")) }
}

/**
 * Holds no state of its own: it reads index and answers from the caller and reports every tap
 * through callbacks, which decide whether to advance, submit or save.
 */
@Composable
private fun QuizStep(
    stage: String,
    questions: List<JSONObject>,
    index: Int,
    answers: Map<String, String>,
    submitting: Boolean,
    onAnswer: (String, String) -> Unit,
    onPrev: () -> Unit,
    onExit: () -> Unit,
) {
    val ctx = LocalContext.current
    // An out-of-range index, including any index into an empty question list, returns early.
    // Nothing is drawn then, not even the previous and quit buttons.
    val q = questions.getOrNull(index) ?: return
    // The id may be stored under either "id" or "questionId". The same qid both marks the chosen
    // option and keys the stored answer.
    val qid = q.optString("id").ifBlank { q.optString("questionId") }
    Text(
        InterestEngine.stageName(stage) + " · ${index + 1}/${questions.size}",
        color = ZybColors.textPrimary, fontWeight = FontWeight.Bold,
    )
    // Progress counts the current question as reached; question 3 of 12 shows 0.25.
    LinearProgressIndicator(progress = { (index + 1f) / questions.size }, modifier = Modifier.fillMaxWidth())
    LuxSurface(cornerRadius = 18.dp, highlighted = true, padding = 16.dp) {
        Column {
            Text(L10n.tz(ctx, q.optString("typeIcon") + " " + q.optString("category")), color = ZybColors.textMuted, fontSize = 12.sp)
            Text(L10n.tz(ctx, q.optString("question")), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, modifier = Modifier.padding(vertical = 8.dp))
            val opts = q.optJSONArray("options") ?: JSONArray()
            for (i in 0 until opts.length()) {
                // Option entries that are not JSON objects are skipped.
                val o = opts.optJSONObject(i) ?: continue
                val value = o.optString("value")
                // A question only has a stored answer when it is revisited, for example after
                // going back or when resuming a draft saved on it.
                val chosen = answers[qid] == value
                if (chosen) {
                    // The chosen option is drawn filled and the others outlined. Tapping either
                    // kind answers and moves on, so choosing the same value again also advances.
                    Button(onClick = { onAnswer(qid, value) }, enabled = !submitting, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) { Text(L10n.tz(ctx, o.optString("text"))) }
                } else {
                    OutlinedButton(onClick = { onAnswer(qid, value) }, enabled = !submitting, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) { Text(L10n.tz(ctx, o.optString("text"))) }
                }
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Previous is disabled on the first question and while submitting.
        OutlinedButton(onClick = onPrev, enabled = index > 0 && !submitting, modifier = Modifier.weight(1f)) { Text(L10n.tz(ctx, "上一题")) }
        OutlinedButton(onClick = onExit, enabled = !submitting, modifier = Modifier.weight(1f)) { Text(L10n.tz(ctx, "退出并保存进度")) }
    }
}

/**
 * Reads every field through opt calls, so a missing field hides its line or section instead of
 * failing. The same layout serves both hobby-based and quiz-based reports, told apart by
 * reportSource.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun InterestReport(
    r: JSONObject,
    onShare: () -> Unit,
    onAiAsk: () -> Unit,
    onRecommend: () -> Unit,
    onAgain: () -> Unit,
    onHome: () -> Unit,
) {
    val ctx = LocalContext.current
    val fromHobbies = r.optString("reportSource") == "hobbies"
    LuxSurface(cornerRadius = 20.dp, highlighted = true, padding = 16.dp) {
        Column {
            Text(
                L10n.tz(ctx, if (fromHobbies) "兴趣标签分析报告" else "测评报告") + " · " + L10n.tz(ctx, r.optString("stageName")),
                color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 18.sp,
            )
            Text(L10n.tz(ctx, "主导优势：{0}（{1}）", primaryName(r), r.optInt("primaryScore")), color = ZybColors.primary, fontWeight = FontWeight.SemiBold)
            // Each of these optional lines appears only when its field is non-blank, or for the
            // lists, non-empty.
            r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { Text(L10n.tz(ctx, "Holland 代码 {0}", it), color = ZybColors.textSecondary, fontSize = 13.sp) }
            r.optString("mbtiCode").takeIf { it.isNotBlank() }?.let { Text(L10n.tz(ctx, "学习风格：{0}", it), color = ZybColors.textSecondary, fontSize = 13.sp) }
            r.optString("subjectCombo").takeIf { it.isNotBlank() }?.let { Text(L10n.tz(ctx, "选科示意：{0}", it), color = ZybColors.textSecondary, fontSize = 13.sp) }
            r.optString("careerAnchorName").takeIf { it.isNotBlank() }?.let { Text(L10n.tz(ctx, "职业锚：{0}", it), color = ZybColors.textSecondary, fontSize = 13.sp) }
            strings(r, "valueProfile").takeIf { it.isNotEmpty() }?.let { Text(L10n.tz(ctx, "价值观：{0}", it.joinToString("、")), color = ZybColors.textSecondary, fontSize = 13.sp) }
            strings(r, "topIntelligences").takeIf { it.isNotEmpty() }?.let { Text(L10n.tz(ctx, "优势智能：{0}", it.joinToString("、")), color = ZybColors.textSecondary, fontSize = 13.sp) }
            Text(r.optString("portrait"), color = ZybColors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        }
    }
    ReportSection(L10n.tz(ctx, "维度得分")) {
        val all = r.optJSONArray("allTypes") ?: JSONArray()
        for (i in 0 until all.length()) {
            val t = all.optJSONObject(i) ?: continue
            Text(t.optString("icon") + " " + L10n.tz(ctx, t.optString("name")) + " · " + t.optInt("score"), fontSize = 13.sp, color = ZybColors.textPrimary)
            // Bars are drawn at score / 100, so scores are treated as a 0 to 100 scale; a score of
            // 72 fills 0.72.
            LinearProgressIndicator(progress = { t.optInt("score") / 100f }, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
        }
    }
    ListSection(L10n.tz(ctx, "推荐爱好 / 特长"), strings(r, "topHobbies"))
    ListSection(L10n.tz(ctx, "适合关注的专业方向"), strings(r, "suitableMajors"))
    // The subject suggestion list is followed by the single subjectAdvice text, which is dropped
    // when blank.
    ListSection(L10n.tz(ctx, "选科参考"), strings(r, "subjectSuggestions") + listOf(r.optString("subjectAdvice")).filter { it.isNotBlank() })
    ListSection(L10n.tz(ctx, "成长里程碑"), strings(r, "nextMilestones"))
    // Single text fields are wrapped in one-item lists, so a blank field leaves an empty list and
    // ListSection hides the section.
    ListSection(L10n.tz(ctx, "培养建议"), listOf(r.optString("growthAdvice")).filter { it.isNotBlank() })
    ListSection(L10n.tz(ctx, "给家长"), listOf(r.optString("parentTips")).filter { it.isNotBlank() })
    val training = r.optJSONArray("trainingClasses") ?: JSONArray()
    // Only training class entries that are objects with a non-blank name are listed.
    ListSection(
        L10n.tz(ctx, "兴趣班参考（负担可控）"),
        (0 until training.length()).mapNotNull { i -> training.optJSONObject(i)?.optString("name")?.takeIf { it.isNotBlank() } },
    )
    // Any aiSource other than "local", including a missing field, is labelled as AI-enhanced.
    Text(
        L10n.tz(ctx, if (r.optString("aiSource") == "local") "分析来源：本地规则（可联网增强）" else "分析来源：AI 增强"),
        color = ZybColors.textMuted, fontSize = 11.sp,
    )
    Button(onClick = onShare, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(ctx, "分享给家长")) }
    OutlinedButton(onClick = onAiAsk, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(ctx, "问 AI 解读")) }
    OutlinedButton(onClick = onRecommend, modifier = Modifier.fillMaxWidth()) { Text(L10n.tz(ctx, "用兴趣结果去做志愿推荐")) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label follows the report type, matching what onAgain does for it.
        OutlinedButton(onClick = onAgain, modifier = Modifier.weight(1f)) { Text(L10n.tz(ctx, if (fromHobbies) "重新收集" else "再测一次")) }
        OutlinedButton(onClick = onHome, modifier = Modifier.weight(1f)) { Text(L10n.tz(ctx, "返回首页")) }
    }
}

/**
 * History and the comparison are each loaded once when this view is entered. A null comparison
 * hides the comparison section.
 */
@Composable
private fun InterestHistory(onOpen: (JSONObject) -> Unit) {
    val ctx = LocalContext.current
    val history = remember { InterestEngine.loadHistory(ctx) }
    val compare = remember { InterestEngine.compareLatestTwo(ctx) }
    compare?.let { c ->
        ReportSection(L10n.tz(ctx, "最近两次对比（新 − 旧）")) {
            Text(L10n.tz(ctx, "新：{0}", historyLabel(c.newer)), fontSize = 12.sp, color = ZybColors.textSecondary)
            Text(L10n.tz(ctx, "旧：{0}", historyLabel(c.older)), fontSize = 12.sp, color = ZybColors.textSecondary)
            // A delta is newer minus older for one dimension. Zero or more is shown green with a
            // plus sign, so 60 against 52 reads "60 (+8)". A negative delta is red and carries its
            // own minus sign.
            c.deltas.forEach { d ->
                Text(
                    "${d.icon} ${L10n.tz(ctx, d.name)} · ${d.newer} (${if (d.delta >= 0) "+" else ""}${d.delta})",
                    color = if (d.delta >= 0) ZybColors.green else ZybColors.danger, fontSize = 13.sp,
                )
            }
        }
    }
    ReportSection(L10n.tz(ctx, "测评历史")) {
        history.forEach { h ->
            TextButton(onClick = { onOpen(h) }) {
                // Each entry shows its stage, its time and its lead dimension. Tapping it opens
                // that stored report.
                Text(historyLabel(h) + " · " + L10n.tz(ctx, "主导优势：{0}（{1}）", primaryName(h), h.optInt("primaryScore")), fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun ReportSection(title: String, content: @Composable () -> Unit) {
    LuxSurface(cornerRadius = 16.dp, highlighted = false) {
        Column {
            Text(title, color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
            content()
        }
    }
}

@Composable
private fun ListSection(title: String, items: List<String>) {
    // An empty list hides the whole section, title included.
    if (items.isEmpty()) return
    val ctx = LocalContext.current
    ReportSection(title) {
        items.forEach { Text("· " + L10n.tz(ctx, it), fontSize = 13.sp, color = ZybColors.textSecondary) }
    }
}

/**
 * Uses the name of the first allTypes entry. It falls back to primaryType when the array, its
 * first entry or that name is missing or blank.
 */
private fun primaryName(r: JSONObject): String =
    r.optJSONArray("allTypes")?.optJSONObject(0)?.optString("name")?.takeIf { it.isNotBlank() } ?: r.optString("primaryType")

/**
 * Replaces T with a space and keeps the first 16 characters, which drops the seconds from a
 * date-T-time string.
 */
private fun historyLabel(r: JSONObject): String =
    r.optString("stageName") + " · " + r.optString("completedAt").replace('T', ' ').take(16)

private fun strings(r: JSONObject, key: String): List<String> {
    // A missing array gives an empty list, and blank entries are dropped.
    val a = r.optJSONArray(key) ?: return emptyList()
    return (0 until a.length()).mapNotNull { a.optString(it).takeIf(String::isNotBlank) }
}

private fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
    context.startActivity(Intent.createChooser(send, L10n.tr(context, "interest_share_report")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
