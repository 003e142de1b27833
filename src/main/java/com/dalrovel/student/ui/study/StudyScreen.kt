/*
 * Shows a Compose screen where a student enters exam scores, reads a per-subject diagnosis
 * returned by the API, and ticks off tasks in a weekly plan. StudyScreen keeps all state in
 * remembered Compose state and switches between three tabs: "input", "diagnose" and "plan".
 * refresh loads exams, diagnosis and plan when the screen first composes, then picks a starting
 * tab. ScoreInput edits the rows and reports changes through callbacks, while SubjectBar and
 * ProgressBar draw JSONObjects from the diagnosis and the plan. API calls run in the screen's
 * coroutine scope and write their results back into state, which recomposes the current tab.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.floor

/**
 * Wraps content in a LuxSurface with a 16.dp shadow and stacks the children with 8.dp gaps. Every
 * tab body on this screen is drawn inside one of these.
 */
@Composable
private fun StudyCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    LuxSurface(
        modifier,
        16.dp,
        true,
        true,
        shadowElevation = 16.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = { content() },
        )
    }
}

/**
 * A null array gives an empty list. Any element that optJSONObject cannot return as an object is
 * dropped, so [{"a":1}, 5] yields one JSONObject.
 */
private fun objects(arr: JSONArray?): List<JSONObject> =
    if (arr == null) emptyList()
    else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

/**
 * Gives the starting subject rows and full marks for each stage key. StudyScreen uses the "senior"
 * list when the stored stage matches none of the three keys.
 */
private val DEFAULT_SUBJECTS = mapOf(
    "primary" to listOf("语文" to 100, "数学" to 100, "英语" to 100),
    "junior" to listOf("语文" to 120, "数学" to 120, "英语" to 120, "物理" to 100, "化学" to 100, "道德与法治" to 100),
    "senior" to listOf("语文" to 150, "数学" to 150, "英语" to 150, "物理" to 100, "化学" to 100, "生物" to 100),
)
/**
 * Lists the daily minute choices shown as chips before a plan is generated. The screen starts at
 * 60, so one chip is selected from the first frame.
 */
private val MINUTE_OPTIONS = listOf(30, 45, 60, 90, 120)

/**
 * Prints whole values without decimals and others with one decimal: 95.0 gives "95" and 87.5 gives
 * "87.5".
 */
private fun num(v: Double): String = if (v == floor(v)) v.toLong().toString() else String.format("%.1f", v)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudyScreen(api: ApiClient, onBack: () -> Unit) {
    val context = LocalContext.current
    // 读取界面语言，切换语言时触发重组
    LocalUiLocale.current
    // Screen text is passed through L10n.tz with the current context, and the toast helper does
    // the same before showing a short toast.
    fun tz(value: String): String = L10n.tz(context, value)
    fun toast(value: String) = Toast.makeText(context, tz(value), Toast.LENGTH_SHORT).show()
    val scope = rememberCoroutineScope()
    // The stage is read once while this screen stays in composition, so the default subject rows
    // follow the stage saved when the screen opened.
    val stage = remember { StudentStageStore.load(context).stage }

    // Holds "input", "diagnose" or "plan". Any other value falls through to the plan branch of the
    // when below.
    var tab by remember { mutableStateOf("input") }
    var examKey by remember { mutableStateOf("") }
    // Seeded once with the stage's subjects, passing only subject and full mark (as a string) to
    // ScoreRow. The list survives recomposition and tab switches.
    val scores = remember { mutableStateListOf<ScoreRow>().apply { (DEFAULT_SUBJECTS[stage] ?: DEFAULT_SUBJECTS.getValue("senior")).forEach { add(ScoreRow(it.first, it.second.toString())) } } }
    var exams by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var diag by remember { mutableStateOf<JSONObject?>(null) }
    var plan by remember { mutableStateOf<JSONObject?>(null) }
    var minutes by remember { mutableIntStateOf(60) }
    var loading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf<String?>(null) }
    // Holds the examKey waiting for delete confirmation. While it is non-null, the AlertDialog at
    // the end of the screen is shown.
    var deleteTarget by remember { mutableStateOf<String?>(null) }

    // Makes the three API calls in order. If any call throws, values already assigned stay in
    // place, the tab is left unchanged and an error line appears. loading is cleared after the
    // try/catch, so it resets on both success and failure.
    suspend fun refresh() {
        loading = true
        errorText = null
        try {
            exams = api.studyExams()
            diag = api.studyDiagnose(null)
            val p = api.studyPlan()
            // A plan with a blank planId counts as no plan, so the plan tab shows its empty
            // message.
            plan = if (p.str("planId").isBlank()) null else p
            // The starting tab prefers an existing plan, then a diagnosis with at least one
            // subject, then input. A null diagnosis or missing subjects array counts as length 0.
            tab = if (plan != null) "plan" else if (diag?.optJSONArray("subjects")?.length() ?: 0 > 0) "diagnose" else "input"
        } catch (e: Exception) {
            errorText = "加载失败，请稍后重试"
        }
        loading = false
    }

    // Checks everything locally before any network call. The trimmed exam name must be non-empty,
    // and a row is sent only if its subject is non-blank, its score and full mark parse as
    // numbers, and the full mark is above 0. Rows with text such as "abc" in the score are skipped
    // without a message.
    fun save() {
        val key = examKey.trim()
        if (key.isEmpty()) return toast("请填写考试名称")
        val arr = JSONArray()
        scores.forEach { row ->
            val sc = row.score.toDoubleOrNull()
            val full = row.full.toDoubleOrNull()
            if (row.subject.isNotBlank() && sc != null && full != null && full > 0) {
                // A row (" Math ", "95", "100", "") becomes
                // {"subject":"Math","score":95.0,"fullScore":100.0,"targetScore":null}. A blank or
                // unparsable target is sent as JSON null.
                arr.put(JSONObject().put("subject", row.subject.trim()).put("score", sc).put("fullScore", full).put("targetScore", row.target.toDoubleOrNull() ?: JSONObject.NULL))
            }
        }
        if (arr.length() == 0) return toast("至少录入一科成绩")
        // Save, event tracking, fresh diagnosis for this exam and exam list run in sequence. If
        // one throws, the later steps do not run, so a save that succeeds with a failed diagnosis
        // leaves the tab on input.
        scope.launch {
            try {
                api.saveStudyScores(JSONObject().put("examKey", key).put("scores", arr))
                api.trackEvent("click", "study", "scores")
                diag = api.studyDiagnose(key)
                exams = api.studyExams()
                tab = "diagnose"
            } catch (e: Exception) { Toast.makeText(context, e.message ?: tz("保存失败"), Toast.LENGTH_SHORT).show() }
        }
    }

    // Keyed on Unit, so the first load runs once per entry into composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    val palette = LocalAppearancePalette.current
    Box(Modifier.fillMaxSize().background(palette.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { ScreenTitle(context) },
                navigationIcon = { IconButton(onClick = onBack) { StudyScreenIcons.backIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(tz("录入成绩，找出优先科目，按周安排学习任务"), color = ZybColors.textSecondary, fontSize = 13.sp)
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Choosing a chip only changes tab and does not reload data.
                    listOf("input" to "录入成绩", "diagnose" to "诊断", "plan" to "本周计划").forEach { (key, label) ->
                        FilterChip(selected = tab == key, onClick = { tab = key }, label = { Text(tz(label)) })
                    }
                }
                errorText?.let { Text(tz(it), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                // Only refresh sets loading. Saving, generating and check-ins update the tab in
                // place without showing the spinner.
                if (loading) {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else when (tab) {
                    "input" -> StudyCard { ScoreInput(scores, exams, examKey, ::tz, onExamKey = { examKey = it }, onScore = { i, v -> scores[i] = scores[i].copy(score = v) }, onTarget = { i, v -> scores[i] = scores[i].copy(target = v) }, onAdd = { scores.add(ScoreRow("", "")) }, onRemove = { i -> scores.removeAt(i) }, onDelete = { deleteTarget = it }, onSave = { save() }) }
                    "diagnose" -> {
                        // The diagnosis is copied to a local so the null check also holds for the
                        // card content below.
                        val d = diag
                        val subjects = objects(d?.optJSONArray("subjects"))
                        if (d == null || subjects.isEmpty()) StudyCard { Text(tz("还没有成绩，先去录入一次考试"), color = ZybColors.textMuted, fontSize = 13.sp) }
                        else StudyCard {
                            // Shows the exam key with total and full totals. For example,
                            // totalScore 412.5 and totalFull 450 read "412.5/450".
                            Text("${d.str("examKey")} · ${tz("总分")} ${num(d.optDouble("totalScore", 0.0))}/${num(d.optDouble("totalFull", 0.0))}", color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(tz("按「差距 × 可提升空间」排序，越靠前越值得先补"), color = ZybColors.textMuted, fontSize = 12.sp)
                            subjects.forEach { SubjectBar(it, ::tz) }
                            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(tz("每天"), color = ZybColors.textSecondary, fontSize = 13.sp)
                                MINUTE_OPTIONS.forEach { FilterChip(selected = minutes == it, onClick = { minutes = it }, label = { Text("$it") }) }
                                Text(tz("分钟"), color = ZybColors.textSecondary, fontSize = 13.sp)
                            }
                            // Generates a plan with the currently chosen minutes and opens the
                            // plan tab. On failure the tab stays on diagnose and a toast appears.
                            Button(onClick = {
                                scope.launch {
                                    try {
                                        plan = api.generateStudyPlan(minutes)
                                        tab = "plan"
                                    } catch (e: Exception) { toast(e.message ?: "生成失败") }
                                }
                            }, modifier = Modifier.fillMaxWidth()) { GeneratePlanLabel(context) }
                            Text(tz(d.str("disclaimer")), color = ZybColors.textMuted, fontSize = 11.sp, lineHeight = 16.sp)
                        }
                    }
                    else -> {
                        val p = plan
                        if (p == null) StudyCard { Text(tz("本周还没有计划，先看诊断再生成"), color = ZybColors.textMuted, fontSize = 13.sp) }
                        else StudyCard {
                            val total = p.optInt("total", 0)
                            val finished = p.optInt("finished", 0)
                            val today = p.str("today")
                            Text("${tz("本周完成")} $finished/$total", color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // For 3 of 12 tasks finished the bar is 0.25 full. A total of 0 gives
                            // an empty bar instead of dividing by zero, and no target marker is
                            // drawn.
                            ProgressBar(if (total > 0) finished.toFloat() / total else 0f, null)
                            objects(p.optJSONArray("days")).forEach { day ->
                                val date = day.str("date")
                                // A day is highlighted only when its date string equals the plan's
                                // "today" string exactly.
                                Text("$date${if (date == today) " · ${tz("今天")}" else ""} · ${day.optInt("minutes", 0)}${tz("分钟")}", color = if (date == today) ZybColors.primary else ZybColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
                                objects(day.optJSONArray("tasks")).forEach { t ->
                                    val done = t.optBoolean("done", false)
                                    Row(Modifier.fillMaxWidth().clickable {
                                        // The dates are compared as strings, lexicographically. A
                                        // task on a later day is refused with a toast and no
                                        // request is sent.
                                        if (date > today) return@clickable toast("不能提前打卡")
                                        scope.launch {
                                            try {
                                                // Uses the task's tid, or builds one from planId,
                                                // date and index when it is blank: planId "p1", date
                                                // "d" and index 2 give "p1-d-2". Sending !done
                                                // toggles the task, and the whole plan is reloaded
                                                // afterwards.
                                                api.studyCheckin(p.str("planId"), date, (t.str("tid").ifBlank { "${p.str("planId")}-$date-${t.optInt("index", 0)}" }), !done)
                                                api.trackEvent("click", "study", if (done) "undo" else "done")
                                                plan = api.studyPlan()
                                            } catch (e: Exception) { toast(e.message ?: "提交失败") }
                                        }
                                    }.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                        // Draws the checkbox: filled with a tick when done,
                                        // outlined only when not.
                                        Box(Modifier.size(20.dp).background(if (done) ZybColors.primary else Color.Transparent, RoundedCornerShape(5.dp)).border(1.5.dp, if (done) ZybColors.primary else Color(0xFFCBD5E1), RoundedCornerShape(5.dp)), contentAlignment = Alignment.Center) { if (done) Text("✓", color = Color.White, fontSize = 12.sp) }
                                        Column(Modifier.weight(1f)) {
                                            Text("${tz(t.str("subject"))} · ${tz(t.str("title"))} · ${t.optInt("minutes", 0)}${tz("分钟")}", color = ZybColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                            Text(tz(t.str("desc")), color = ZybColors.textMuted, fontSize = 12.sp, lineHeight = 17.sp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirm clears deleteTarget first, so the dialog closes before the request finishes. A
    // successful delete then runs refresh, which reloads everything and may switch the tab.
    deleteTarget?.let { key ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text(tz("删除这次考试的成绩？")) },
            confirmButton = { TextButton(onClick = {
                deleteTarget = null
                scope.launch { try { api.deleteStudyExam(key); refresh() } catch (e: Exception) { toast(e.message ?: "删除失败") } }
            }) { DeleteLabel(context) } },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { CancelLabel(context) } },
        )
    }
}

@Composable
private fun ScreenTitle(context: Context) {
    Text(L10n.tz(context, "学科提分"), fontWeight = FontWeight.Bold)
}

/**
 * Score entry: exam name, one line per subject (subject, score, full mark, optional target), add and
 * remove lines, save, then the exams already saved with their delete action. Subject and full mark
 * are edited on the row itself; score and target go through the callbacks.
 */
@Composable
private fun ScoreInput(
    scores: List<ScoreRow>,
    exams: List<JSONObject>,
    examKey: String,
    tz: (String) -> String,
    onExamKey: (String) -> Unit,
    onScore: (Int, String) -> Unit,
    onTarget: (Int, String) -> Unit,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
    onDelete: (String) -> Unit,
    onSave: () -> Unit,
) {
    val small = TextStyle(fontSize = 13.sp)
    val decimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    Text(tz("录入成绩"), color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // The exam name is cut to 60 characters as it is typed.
    OutlinedTextField(examKey, { onExamKey(it.take(60)) }, Modifier.fillMaxWidth(), label = { Text(tz("考试名称")) }, placeholder = { Text(tz("考试名称，例如：高二上期中")) }, singleLine = true)
    // Header weights 2:1:1:1 match the input fields below.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("科目" to 2f, "得分" to 1f, "满分" to 1f, "目标" to 1f).forEach { (label, w) -> Text(tz(label), Modifier.weight(w), ZybColors.textMuted, fontSize = 12.sp) }
        // Leaves room matching the 32.dp remove mark on each row, so the headers line up with the
        // fields.
        Spacer(Modifier.width(32.dp))
    }
    scores.forEachIndexed { i, row ->
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The subject is cut to 20 characters, and the three number fields below to 6. The
            // decimal keyboard does not stop non-numeric text, so save() is what filters it out.
            OutlinedTextField(row.subject, { row.subject = it.take(20) }, Modifier.weight(2f), singleLine = true, textStyle = small)
            OutlinedTextField(row.score, { onScore(i, it.take(6)) }, Modifier.weight(1f), keyboardOptions = decimal, singleLine = true, textStyle = small)
            OutlinedTextField(row.full, { row.full = it.take(6) }, Modifier.weight(1f), keyboardOptions = decimal, singleLine = true, textStyle = small)
            OutlinedTextField(row.target, { onTarget(i, it.take(6)) }, Modifier.weight(1f), keyboardOptions = decimal, singleLine = true, textStyle = small, placeholder = { Text(tz("可选"), fontSize = 11.sp) })
            // Removes the row by index. If every row is removed, save() stops with its message
            // asking for at least one subject.
            Text("×", Modifier.width(32.dp).clickable { onRemove(i) }, ZybColors.textMuted, fontSize = 18.sp)
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onAdd) { Text(tz("添加科目")) }
        Button(onClick = onSave) { Text(tz("保存并诊断")) }
    }
    // With no saved exams the section, heading included, is left out.
    if (exams.isNotEmpty()) {
        Text(tz("已录入的考试"), Modifier.padding(top = 8.dp), ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        exams.forEach { e ->
            val k = e.str("examKey")
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The subject count comes from the exam's "subjects" number and shows 0 when it is
                // missing.
                Text("$k · ${e.optInt("subjects", 0)}${tz("科")}", Modifier.weight(1f), Color(0xFF334155), fontSize = 13.sp)
                Text(tz("删除"), Modifier.clickable { onDelete(k) }, ZybColors.danger, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun SubjectBar(s: JSONObject, tz: (String) -> String) {
    // A missing or non-positive full mark is treated as 100, so the ratios below never divide by
    // zero. The target defaults to the score, which puts the marker at the end of the fill.
    val full = s.optDouble("fullScore", 100.0).takeIf { it > 0 } ?: 100.0
    val score = s.optDouble("score", 0.0)
    val target = s.optDouble("targetScore", score)
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tz(s.str("subject")), modifier = Modifier.weight(1f), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(tz(s.str("level")), modifier = Modifier.background(Color(0xFFEFF6FF), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp), color = ZybColors.primary, fontSize = 11.sp)
        }
        // A score of 90 out of 150 fills 0.6 of the bar, and a target of 120 puts the marker at
        // 0.8.
        ProgressBar((score / full).toFloat(), (target / full).toFloat())
        // isNull is true for both an absent key and JSON null, and in either case the change part
        // is left out of the line.
        val change = if (s.isNull("change")) null else s.optDouble("change")
        // The change is a ratio shown as a percent with one decimal. 0.0537 rounds to 54, becomes
        // 5.4 and shows "+5.4%", while -0.02 shows "-2%".
        Text("${num(score)}/${num(full)} · ${tz("目标")} ${num(target)} · ${tz("差距")} ${num(s.optDouble("gap", 0.0))}${change?.let { " · ${tz("较上次")} ${if (it >= 0) "+" else ""}${num(Math.round(it * 1000) / 10.0)}%" } ?: ""}", color = ZybColors.textMuted, fontSize = 12.sp)
        Text(tz(s.str("advice")), color = Color(0xFF334155), fontSize = 13.sp, lineHeight = 20.sp)
    }
}

/**
 * Stacks three layers: a full-width grey track, a fill clamped to 0..1 (1.2 draws full), and an
 * optional target tick. The tick is a 2.dp bar at the end of a box sized to the target fraction,
 * shifted 1.dp so it is centred on that spot.
 */
@Composable
private fun ProgressBar(fraction: Float, target: Float?) {
    Box(Modifier.fillMaxWidth().height(10.dp)) {
        Box(Modifier.fillMaxWidth().height(8.dp).align(Alignment.Center).background(Color(0xFFE2E8F0), RoundedCornerShape(999.dp)))
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(8.dp).align(Alignment.CenterStart).background(ZybColors.primary, RoundedCornerShape(999.dp)))
        target?.let { Box(Modifier.fillMaxWidth(it.coerceIn(0f, 1f)).fillMaxHeight().align(Alignment.CenterStart)) { Box(Modifier.width(2.dp).fillMaxHeight().align(Alignment.CenterEnd).offset(x = 1.dp).background(Color(0xFFEA580C))) } }
    }
}
