/*
 * Builds the resume list, resume editor and template/preview/download screens from JSON returned
 * by ApiClient, with field tables driving the editor's form rows. The suspend helpers share one
 * pattern: set a busy or loading MutableState, call the API, send UnauthorizedException to a login
 * callback and other failures to a tip through errText, then clear the flag in finally. The editor
 * keeps a ResumeDraft and compares its serialized JSON and the title with the last saved values to
 * decide whether back needs confirmation. Guardian state from the server blocks polishing and
 * downloading until GuardianConsentDialog succeeds. The template screen passes its state holders
 * to ResumeTemplateBody, and an accessRev counter re-reads access after each download or consent.
 */
package com.dalrovel.student.ui.resume

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.ApiException
import com.dalrovel.student.data.ResumeDownloadException
import com.dalrovel.student.data.ResumeFile
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

// ==================== 字段表（key 与标签） ====================

internal val BasicFields = listOf(
    "name" to "姓名", "gender" to "性别", "birth" to "出生年月", "school" to "学校",
    "grade" to "年级", "phone" to "联系电话", "email" to "邮箱", "city" to "所在城市",
)
/**
 * Each pair is a content key and its label. The label is shown through L10n.tz, and the key names
 * the value in rowsOf and ItemsSection, where the key "desc" gets a multi-line field.
 */
internal val TalentFields = listOf("name" to "特长", "level" to "水平/等级", "years" to "学习年限", "desc" to "说明")
internal val AwardFields = listOf("name" to "奖项名称", "level" to "级别", "date" to "获奖时间", "issuer" to "颁发单位")
internal val ExperienceFields = listOf("title" to "活动/经历", "role" to "担任角色", "period" to "时间", "desc" to "内容与收获")
internal val AcademicFields = listOf("rank" to "年级排名", "subjects" to "优势学科", "desc" to "学业情况说明")

// ==================== JSON 小工具 ====================

/** A missing or null key reads as "". */
internal fun s(o: JSONObject, key: String): String = if (o.isNull(key)) "" else o.optString(key)

/**
 * The extension and the top-level s(o, key) would both compile to a static s(JSONObject, String),
 * so the extension needs a different JVM name to avoid a signature clash.
 */
@JvmName("sOf")
internal fun JSONObject.s(key: String): String = s(this, key)

/**
 * A null array gives an empty list. Otherwise every index is mapped, so the result has the array's
 * length, with each element read as text.
 */
internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { optString(it) }

/** Each object of the array as a row holding only the listed keys. */
internal fun JSONArray?.rowsOf(fields: List<Pair<String, String>>): List<Map<String, String>> =
    if (this == null) emptyList()
    else (0 until length()).mapNotNull { optJSONObject(it) }.map { o -> fields.associate { (k, _) -> k to s(o, k) } }

/**
 * Elements that are not objects are dropped, so the list can be shorter than the array.
 */
private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

/** The server's message when it sent one, else the localized fallback. */
internal fun errText(context: Context, e: Exception, fallback: String): String =
    e.message?.takeIf { e is ApiException && it.isNotBlank() } ?: L10n.tz(context, fallback)

// ==================== 共用组件 ====================

@Composable
internal fun Field(label: String, value: String, multi: Boolean = false, onChange: (String) -> Unit) {
    // A multi field is not single-line and starts three lines tall. Otherwise it is one line high
    // and single-line.
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) },
        singleLine = !multi, minLines = if (multi) 3 else 1,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** 区块卡片：标题行（右侧可放 header），正文，再接 footer。 */
@Composable
internal fun SectionCard(
    title: String,
    header: (@Composable RowScope.() -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // The card is a full-width column spaced 10.dp: title row, then content, then the optional
    // footer.
    LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 18.dp, padding = 14.dp) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = ZybColors.deepBlue, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                // The title takes weight 1f, so the header lambda, which runs in the same
                // RowScope, is pushed to the right end of the row.
                header?.invoke(this)
            }
            content()
            footer?.invoke(this)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ResumeTopBar(title: String, navigationIcon: @Composable () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The bar has a transparent container, and the Scaffolds here use transparent colors too, so
    // the page behind shows through.
    TopAppBar(
        title = { Text(title, color = ZybColors.deepBlue, fontWeight = FontWeight.Bold) },
        navigationIcon = navigationIcon,
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

/** 监护人同意：手机号 + 验证码，由服务端记录同意。 */
@Composable
private fun GuardianConsentDialog(api: ApiClient, context: Context, onNeedLogin: () -> Unit, onDismiss: () -> Unit, onDone: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // busy is set before the coroutine starts, so both buttons disable at once. A rejected login
    // calls onNeedLogin without a message. Any other failure from block, including one thrown by
    // onDone inside it, becomes the text of msg.
    fun submit(block: suspend () -> Unit) {
        busy.value = true
        scope.launch {
            try { block() }
            catch (_: UnauthorizedException) { onNeedLogin() }
            catch (e: Exception) { msg.value = errText(context, e, "操作失败，请稍后再试") }
            finally { busy.value = false }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(L10n.tz(context, "监护人同意")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(L10n.tz(context, "未成年人下载简历需监护人手机号验证同意"), fontSize = 13.sp, color = ZybColors.textSecondary)
                Field(label = L10n.tz(context, "监护人手机号"), value = phone.value, onChange = { phone.value = it })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { Field(label = L10n.tz(context, "验证码"), value = code.value, onChange = { code.value = it }) }
                    // The trimmed phone number is sent. The "sent" message is set only after
                    // sendPhoneCode returns without throwing.
                    TextButton(onClick = { submit { api.sendPhoneCode(phone.value.trim()); msg.value = L10n.tz(context, "验证码已发送") } },
                        enabled = !busy.value && phone.value.isNotBlank()) { Text(L10n.tz(context, "获取验证码")) }
                }
                // msg holds both the success notice and errors, and either is drawn in the danger
                // color.
                if (msg.value.isNotBlank()) Text(msg.value, fontSize = 12.sp, color = ZybColors.danger)
            }
        },
        confirmButton = {
            TextButton(onClick = { submit { api.resumeGuardianConsent(phone.value.trim(), code.value.trim()); onDone() } },
                enabled = !busy.value && code.value.isNotBlank()) { Text(L10n.tz(context, "确认同意")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L10n.tz(context, "取消")) } },
    )
}

// ==================== 简历列表 ====================

suspend fun loadResumes(client: ApiClient, onNeedLogin: () -> Unit, context: Context, loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>, tip: MutableState<String>) {
    // On failure rows keeps its previous list. Only tip or the login callback reports what went
    // wrong.
    loading.value = true
    try { rows.value = client.resumeMy() }
    catch (_: UnauthorizedException) { onNeedLogin() }
    catch (e: Exception) { tip.value = errText(context, e, "加载失败") }
    finally { loading.value = false }
}

// Creates a resume from the talent archive and opens it.
suspend fun createResume(api: ApiClient, onOpen: (String) -> Unit, onNeedLogin: () -> Unit, context: Context, creating: MutableState<Boolean>, tip: MutableState<String>) {
    creating.value = true
    // A response without resumeId gives onOpen an empty string, because optString falls back to
    // "".
    try { onOpen(api.resumeCreate().optString("resumeId")) }
    catch (_: UnauthorizedException) { onNeedLogin() }
    catch (e: Exception) { tip.value = errText(context, e, "生成失败，请稍后再试") }
    finally { creating.value = false }
}

@Composable
internal fun RulesBody(rules: MutableState<List<String>>, context: Context) {
    // Each rule is localized and prefixed with a bullet. An empty list draws nothing.
    rules.value.forEach { Text("· " + L10n.tz(context, it), color = ZybColors.textSecondary, fontSize = 13.sp) }
}

@Composable
internal fun RowScope.CreateLabel(context: Context, creating: MutableState<Boolean>) {
    // The spinner appears only while creating is true, and the label text stays beside it.
    if (creating.value) {
        CircularProgressIndicator(Modifier.size(18.dp), Color.White, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    }
    Text(L10n.tz(context, "从特长档案生成简历"), fontWeight = FontWeight.Bold)
}

@Composable
internal fun BoxScope.resumeRowContent(r: JSONObject, context: Context, pendingDelete: MutableState<JSONObject?>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A blank title falls back to a default label. The update time fills the {0}
            // placeholder of the second line.
            Text(r.s("title").ifBlank { L10n.tz(context, "我的简历") }, color = ZybColors.deepBlue, fontWeight = FontWeight.Bold)
            Text(L10n.tz(context, "更新于 {0}", r.s("updateTime")), color = ZybColors.textMuted, fontSize = 12.sp)
        }
        // Tapping only stores the row. ResumeListScreen shows the confirmation dialog while
        // pendingDelete is non-null.
        IconButton(onClick = { pendingDelete.value = r }) {
            Icon(Icons.Default.Delete, L10n.tz(context, "删除"), tint = ZybColors.textMuted)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResumeListScreen(api: ApiClient, onBack: () -> Unit, onOpenResume: (String) -> Unit, onUnauthorized: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val rules = remember { mutableStateOf<List<String>>(emptyList()) }
    val creating = remember { mutableStateOf(false) }
    val tip = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(true) }
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val pendingDelete = remember { mutableStateOf<JSONObject?>(null) }
    // Runs once when the screen enters composition. The template request comes first, and
    // runCatching swallows all of its failures, including a rejected login, so the rules card can
    // stay empty. The list load that follows handles the login callback itself.
    LaunchedEffect(Unit) {
        // 下载说明随模板表下发；读不到时不显示说明卡片。
        runCatching { api.resumeTemplates() }.onSuccess { rules.value = it.optJSONArray("rules").strings() }
        loadResumes(api, onUnauthorized, context, loading, rows, tip)
    }
    GlassPage {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                ResumeTopBar(L10n.tz(context, "我的简历"), { IconButton(onClick = onBack, content = ResumeScreenIcons.listBackIcon) })
            },
        ) { pad ->
            ResumeListContent(context, scope, api, onOpenResume, onUnauthorized, rules, creating, tip, loading, rows, pendingDelete)(pad)
        }
    }
    // Confirming clears pendingDelete before launching, so the dialog closes at once. The lambda
    // keeps its own reference to r for deleteResume.
    pendingDelete.value?.let { r ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(L10n.tz(context, "删除简历")) },
            text = { Text(L10n.tz(context, "确定删除「{0}」吗？删除后不可恢复", r.s("title"))) },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    scope.launch { deleteResume(api, r, onUnauthorized, context, loading, rows, tip) }
                }) { Text(L10n.tz(context, "删除"), color = ZybColors.danger) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text(L10n.tz(context, "取消")) } },
        )
    }
}

// ==================== 简历编辑 ====================

// Saves title and draft; true on success, when the draft also becomes the saved state.
internal suspend fun saveResume(
    d: ResumeDraft, api: ApiClient, resumeId: String, ctx: Context, onNeedLogin: () -> Unit,
    savedJson: MutableState<String>, title: MutableState<String>, savedTitle: MutableState<String>,
    busy: MutableState<Boolean>, guardian: MutableState<JSONObject?>, tip: MutableState<String>,
): Boolean {
    // The flag is set for the whole save and cleared in finally on every outcome.
    busy.value = true
    return try {
        // The content is built once, so the JSON sent and the JSON stored in savedJson are
        // identical. This keeps the dirty check comparing against exactly what the server
        // received.
        val content = d.toJson()
        // The title is sent trimmed, but savedTitle keeps the field's untrimmed text. An entry of
        // " CV " therefore does not read as dirty right after saving.
        val res = api.resumeUpdate(resumeId, JSONObject().put("title", title.value.trim()).put("content", content))
        savedJson.value = content.toString()
        savedTitle.value = title.value
        // guardian changes only when the response carries a guardian object. Otherwise the earlier
        // state stays.
        res.optJSONObject("guardian")?.let { guardian.value = it }
        tip.value = L10n.tz(ctx, "已保存")
        true
    } catch (_: UnauthorizedException) { onNeedLogin(); false }
    catch (e: Exception) { tip.value = errText(ctx, e, "保存失败，请稍后再试"); false }
    finally { busy.value = false }
}

@Composable
internal fun GuardianConsentContent(g: JSONObject, context: Context, showGuardian: MutableState<Boolean>) {
    // When consent is recorded only a confirmation line shows. Otherwise the server hint, or a
    // default text when it is blank, is shown with a button that opens the consent dialog.
    if (g.optBoolean("consented")) {
        Text(L10n.tz(context, "监护人已同意"), color = ZybColors.secondary, fontSize = 13.sp)
    } else {
        Text(L10n.tz(context, g.s("hint").ifBlank { "未成年人使用 AI 润色和下载简历前，需要监护人同意" }), color = ZybColors.textSecondary, fontSize = 13.sp)
        OutlinedButton(onClick = { showGuardian.value = true }, shape = RoundedCornerShape(12.dp), content = GuardianButtonContent(context))
    }
}

@Composable
internal fun BasicInfoContent(context: Context, title: MutableState<String>, draft: ResumeDraft) {
    Field(label = L10n.tz(context, "简历标题"), value = title.value, onChange = { title.value = it })
    // Values are read and written in draft.basic under the BasicFields keys, and a missing key
    // shows as an empty field.
    BasicFields.forEach { (key, label) ->
        Field(label = L10n.tz(context, label), value = draft.basic[key].orEmpty(), onChange = { draft.basic[key] = it })
    }
}

// A list section: each row with its fields and a remove button; adding stops at max rows.
@Composable
internal fun ItemsSection(title: String, rows: SnapshotStateList<Map<String, String>>, fields: List<Pair<String, String>>, max: Int, addLabel: String) {
    val context = LocalContext.current
    SectionCard(title) {
        rows.forEachIndexed { i, row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The row number is one-based: the first row shows "1".
                Text("${i + 1}", color = ZybColors.textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                // The row is removed by its index from forEachIndexed, so the rows after it shift
                // up by one.
                IconButton(onClick = { rows.removeAt(i) }) { ResumeEditDeleteIcon(context)() }
            }
            fields.forEach { (key, label) ->
                Field(label = L10n.tz(context, label), value = row[key].orEmpty(), multi = key == "desc", onChange = { rows[i] = rows[i] + (key to it) })
            }
        }
        // The add button disappears once size reaches max. A new row holds every listed key with
        // an empty value.
        if (rows.size < max) {
            OutlinedButton(onClick = { rows.add(fields.associate { it.first to "" }) }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Text(addLabel)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResumeEditScreen(api: ApiClient, resumeId: String, onBack: () -> Unit, onGoTemplates: (String) -> Unit, onUnauthorized: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The draft lives across recompositions. Its load and toJson are the only paths between it and
    // the JSON used here.
    val draft = remember { ResumeDraft() }
    val loading = remember { mutableStateOf(true) }
    val tip = remember { mutableStateOf("") }
    val guardian = remember { mutableStateOf<JSONObject?>(null) }
    val showGuardian = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val savedJson = remember { mutableStateOf("") }
    val savedTitle = remember { mutableStateOf("") }
    val polish = remember { mutableStateOf<JSONObject?>(null) }
    val versions = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val confirmLeave = remember { mutableStateOf(false) }

    // Fills the form from a resume and marks it as the saved state.
    fun apply(r: JSONObject) {
        // A resume without content loads an empty object.
        draft.load(r.optJSONObject("content") ?: JSONObject())
        title.value = r.s("title")
        savedTitle.value = title.value
        // savedJson comes from the loaded draft's own serialization, not the server's raw content.
        // An untouched form then compares equal in the dirty check.
        savedJson.value = draft.toJson().toString()
    }
    // If loading fails for any reason other than login, the empty draft is recorded as saved, so
    // the blank form does not count as dirty. loading is cleared in finally either way.
    LaunchedEffect(resumeId) {
        try {
            val r = api.resumeDetail(resumeId)
            apply(r)
            guardian.value = r.optJSONObject("guardian")
        } catch (_: UnauthorizedException) { onUnauthorized() }
        catch (e: Exception) { tip.value = errText(context, e, "加载失败"); savedJson.value = draft.toJson().toString() }
        finally { loading.value = false }
    }
    // This is recomputed on each recomposition. It is false while loading, and true when the
    // serialized draft or the title differs from the last loaded or saved values.
    val dirty = !loading.value && (draft.toJson().toString() != savedJson.value || title.value != savedTitle.value)
    // Blocking needs a guardian object with required true and consented false. A null guardian
    // does not block.
    val guardianBlock = guardian.value?.let { it.optBoolean("required") && !it.optBoolean("consented") } == true
    // The system back gesture is intercepted only while dirty. Otherwise it goes straight through.
    BackHandler(enabled = dirty) { confirmLeave.value = true }

    GlassPage {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { ResumeEditTitleContent(context) },
                    navigationIcon = { ResumeEditBackContent(dirty, onBack, confirmLeave) },
                    actions = {
                        ResumeEditTopBarActions(scope, api, resumeId, onUnauthorized, context, dirty, versions, tip, draft, savedJson, title, savedTitle, busy, guardian)
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
        ) { pad ->
            ResumeEditScreenBody(
                loading, context, draft, scope, api, resumeId, onUnauthorized, onGoTemplates, tip, guardian, showGuardian,
                title, guardianBlock, busy, savedJson, savedTitle, polish,
            )(pad)
        }
    }

    // Leaving calls onBack directly, so the unsaved edits are dropped without another dirty check.
    if (confirmLeave.value) {
        AlertDialog(
            onDismissRequest = { confirmLeave.value = false },
            title = { Text(L10n.tz(context, "放弃修改？")) },
            text = { Text(L10n.tz(context, "还有未保存的修改，离开后将丢失")) },
            confirmButton = { TextButton(onClick = { confirmLeave.value = false; onBack() }) { Text(L10n.tz(context, "离开")) } },
            dismissButton = { TextButton(onClick = { confirmLeave.value = false }) { Text(L10n.tz(context, "继续编辑")) } },
        )
    }
    // The dialog shows while versions is non-empty. Every way of closing it empties the list.
    if (versions.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { versions.value = emptyList() },
            title = { Text(L10n.tz(context, "历史版本")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    versions.value.forEach { v ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(v.s("title"), fontWeight = FontWeight.SemiBold)
                                Text(v.s("time"), color = ZybColors.textMuted, fontSize = 12.sp)
                            }
                            // The list is emptied first so the dialog closes. apply then loads the
                            // restored resume and marks it as saved, so it does not read as dirty.
                            // A missing versionId is sent as 0 through optLong.
                            TextButton(onClick = {
                                versions.value = emptyList()
                                scope.launch {
                                    try { apply(api.resumeRestore(resumeId, v.optLong("versionId"))); tip.value = L10n.tz(context, "已恢复到所选版本") }
                                    catch (_: UnauthorizedException) { onUnauthorized() }
                                    catch (e: Exception) { tip.value = errText(context, e, "操作失败，请稍后再试") }
                                }
                            }) { Text(L10n.tz(context, "恢复")) }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { versions.value = emptyList() }) { Text(L10n.tz(context, "关闭")) } },
        )
    }
    // The dialog shows while a polish result is held. The score line appears only if the key
    // exists, and a missing suggestions array lists nothing.
    polish.value?.let { p ->
        AlertDialog(
            onDismissRequest = { polish.value = null },
            title = { Text(L10n.tz(context, "AI 润色建议")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (p.has("score")) Text(L10n.tz(context, "简历评分 {0}", p.optInt("score")), fontWeight = FontWeight.Bold, color = ZybColors.deepBlue)
                    p.optJSONArray("suggestions").strings().forEach { Text("· " + L10n.tz(context, it), fontSize = 13.sp) }
                }
            },
            confirmButton = { TextButton(onClick = { polish.value = null }) { Text(L10n.tz(context, "知道了")) } },
        )
    }
    // The dialog is hidden first, and then the guardian state is re-read. This runs inside the
    // dialog's submit, so its failures go through submit's handling.
    if (showGuardian.value) {
        GuardianConsentDialog(api, context, onUnauthorized, { showGuardian.value = false }) {
            showGuardian.value = false
            loadResumeGuardian(api, resumeId, guardian)
        }
    }
}

// ==================== 模板、预览与下载 ====================

@Composable
internal fun TemplateCard(t: JSONObject, selected: Boolean, onClick: () -> Unit) {
    // Cards have a fixed width of 120.dp and are highlighted when selected.
    LuxSurface(modifier = Modifier.width(120.dp), cornerRadius = 16.dp, highlighted = selected, onClick = onClick, padding = 12.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A blank name falls back to the template code.
            Text(L10n.tz(LocalContext.current, t.s("name").ifBlank { t.s("code") }), fontWeight = FontWeight.Bold,
                color = if (selected) ZybColors.primary else ZybColors.deepBlue)
            // The member flag chooses both the tag text and its color.
            Text(
                L10n.tz(LocalContext.current, if (t.optBoolean("member")) "会员模板" else "基础模板"),
                color = if (t.optBoolean("member")) ZybColors.gold else ZybColors.textMuted, fontSize = 11.sp,
            )
        }
    }
}

// The preview is the server's image (base64) when it sends one, else the page's text lines drawn on a sheet.
internal fun previewBitmap(p: JSONObject): ImageBitmap? {
    // Everything up to "base64," is stripped, so a data-URL prefix is removed. A string without
    // that marker is decoded whole, because substringAfter returns it unchanged.
    p.s("image").takeIf { it.isNotBlank() }?.let { b64 ->
        val bytes = Base64.decode(b64.substringAfter("base64,"), Base64.DEFAULT)
        // If the bytes do not decode to a bitmap, the result is null and the text-line fallback is
        // not used.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }
    val lines = p.optJSONArray("lines").strings()
    // The sheet has a fixed size of 595 by 842 pixels on a white background.
    val bmp = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    canvas.drawColor(android.graphics.Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16f; color = android.graphics.Color.DKGRAY }
    lines.forEachIndexed { i, line -> canvas.drawText(line, 32f, 48f + i * 26f, paint) }
    return bmp.asImageBitmap()
}

@Composable
internal fun BoxScope.PreviewImageContent(context: Context, image: MutableState<ImageBitmap?>, previewLoading: MutableState<Boolean>) {
    val img = image.value
    when {
        // An image, once set, is shown even while previewLoading is true. The spinner appears only
        // when there is no image.
        img != null -> Image(img, L10n.tz(context, "简历预览"), Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
        previewLoading.value -> Box(Modifier.fillMaxWidth().height(240.dp), Alignment.Center) { CircularProgressIndicator() }
        else -> Box(Modifier.fillMaxWidth().height(240.dp), Alignment.Center) {
            Text(L10n.tz(context, "暂无预览"), color = ZybColors.textMuted, fontSize = 13.sp)
        }
    }
}

@Composable
internal fun PagerArrowPrev(context: Context) { Text(L10n.tz(context, "上一页")) }

@Composable
internal fun PagerArrowNext(context: Context) { Text(L10n.tz(context, "下一页")) }

internal fun GuardianButtonContent(context: Context): @Composable RowScope.() -> Unit = { Text(L10n.tz(context, "监护人同意")) }

internal fun MemberButtonContent(context: Context): @Composable RowScope.() -> Unit = { Text(L10n.tz(context, "开通会员，全部模板随心下")) }

/**
 * The label reads downloading inside the lambda, so it switches to the progress text while the
 * "pdf" format passed to resumeTemplateDownload is running.
 */
internal fun PdfButtonContent(context: Context, downloading: MutableState<String>): @Composable RowScope.() -> Unit = {
    Text(L10n.tz(context, if (downloading.value == "pdf") "正在生成 PDF…" else "下载 PDF"), fontWeight = FontWeight.Bold)
}

/**
 * The label shows progress while downloading holds "word".
 */
internal fun WordButtonContent(context: Context, downloading: MutableState<String>): @Composable RowScope.() -> Unit = {
    Text(L10n.tz(context, if (downloading.value == "word") "正在生成 Word…" else "下载 Word"))
}

/**
 * Whole values drop the decimals, and others are formatted with two decimals and trailing zeros
 * trimmed. For example, 30.0 gives "30", 19.9 gives "19.90" and then "19.9", and 9.99 stays
 * "9.99". Locale.US keeps the decimal point a dot.
 */
internal fun fmtPrice(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else String.format(java.util.Locale.US, "%.2f", v).trimEnd('0')

// Hands the downloaded file to the system share sheet (save to files, send to a chat...).
private fun shareResumeFile(context: Context, f: ResumeFile) {
    // The file goes into the cache directory under the server's filename and overwrites any
    // earlier file with that name.
    val file = File(context.cacheDir, f.filename)
    file.writeBytes(f.bytes)
    // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority is
    // declared and its paths cover the cache directory.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = f.mime
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Setting clipData carries the read grant to whichever app is picked in the chooser.
        clipData = ClipData.newUri(context.contentResolver, f.filename, uri)
    }
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is not an Activity.
    context.startActivity(Intent.createChooser(send, L10n.tz(context, "保存简历")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

// Downloads through the server only; 451 means guardian consent is missing. Access is re-read afterwards.
internal fun resumeTemplateDownload(
    coroutineScope: CoroutineScope, downloading: MutableState<String>, api: ApiClient, resumeId: String, context: Context,
    onNeedLogin: () -> Unit, tpl: MutableState<String>, tip: MutableState<String>, showGuardian: MutableState<Boolean>,
    accessRev: MutableState<Int>, format: String,
) {
    // The format is stored before launch so the matching button label changes at once. Because
    // only one format is stored, a second download replaces the label.
    downloading.value = format
    coroutineScope.launch {
        try {
            shareResumeFile(context, api.resumeDownload(resumeId, tpl.value, format))
            tip.value = ""
        } catch (_: UnauthorizedException) { onNeedLogin() }
        catch (e: ResumeDownloadException) {
            // Any other download error code falls back to the server message or the generic text.
            if (e.code == 451) showGuardian.value = true else tip.value = errText(context, e, "下载失败，请稍后再试")
        } catch (e: Exception) { tip.value = errText(context, e, "下载失败，请稍后再试") }
        finally {
            // The cleanup runs on every outcome. Raising accessRev triggers the LaunchedEffect
            // that reloads access for the current template.
            downloading.value = ""
            accessRev.value++
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResumeTemplateScreen(
    api: ApiClient, resumeId: String, onBack: () -> Unit, onPurchaseTemplate: (String) -> Unit,
    onJoinMember: () -> Unit, onUnauthorized: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val templates = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Kept across the payment page, so the template just bought is still selected on return.
    val tpl = rememberSaveable { mutableStateOf("") }
    val page = remember { mutableStateOf(0) }
    val image = remember { mutableStateOf<ImageBitmap?>(null) }
    val access = remember { mutableStateOf<JSONObject?>(null) }
    val tip = remember { mutableStateOf("") }
    val previewLoading = remember { mutableStateOf(false) }
    // The page count starts at 1 until the body reports a value.
    val pageCount = remember { mutableStateOf(1) }
    val showGuardian = remember { mutableStateOf(false) }
    val downloading = remember { mutableStateOf("") }
    // It starts at 0, and the effect below skips 0, so access is loaded this way only after a
    // download or consent.
    val accessRev = remember { mutableStateOf(0) }
    val price = remember { mutableStateOf(0.0) }
    // Remembered, so the body's running template request survives recomposition and the next
    // template tap can cancel it.
    val body = remember {
        // Built once with the first composition's values. Callbacks or arguments passed to later
        // recompositions do not reach this body.
        ResumeTemplateBody(
            templates, scope, api, resumeId, tpl, page, image, access, tip, context, previewLoading, pageCount,
            onUnauthorized, onPurchaseTemplate, onJoinMember, showGuardian, downloading, accessRev, price,
        )
    }
    LaunchedEffect(Unit) {
        try {
            val t = api.resumeTemplates()
            // The list is read from "templates", or from "_list" when that key is absent. Entries
            // that are not objects are dropped.
            templates.value = (t.optJSONArray("templates") ?: t.optJSONArray("_list")).objects()
            // A template kept from before is left alone. Otherwise the first template's code is
            // chosen, and with no templates it stays "".
            if (tpl.value.isBlank()) tpl.value = templates.value.firstOrNull()?.s("code").orEmpty()
            // No request is made when no template code could be chosen.
            if (tpl.value.isNotBlank()) body.launchTemplateRequest(api, resumeId, tpl.value)
        } catch (_: UnauthorizedException) { onUnauthorized() }
        catch (e: Exception) { tip.value = errText(context, e, "加载失败") }
    }
    // Page turns; a template change loads its first page through launchTemplateRequest.
    LaunchedEffect(page.value) { if (tpl.value.isNotBlank()) body.loadPreview(tpl.value, page.value) }
    // Skips the initial 0, and reloads access for the current template each time the counter
    // rises.
    LaunchedEffect(accessRev.value) { if (accessRev.value > 0) body.loadAccess(tpl.value) }

    GlassPage {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                ResumeTopBar(L10n.tz(context, "选择模板"), { IconButton(onClick = onBack, content = ResumeScreenIcons.templateBackIcon) })
            },
        ) { pad -> body(pad) }
    }
    // After consent the dialog closes and accessRev is raised, so access is re-read for the
    // selected template.
    if (showGuardian.value) {
        GuardianConsentDialog(api, context, onUnauthorized, { showGuardian.value = false }) {
            showGuardian.value = false
            accessRev.value++
        }
    }
}
