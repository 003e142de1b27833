/*
 * Shows a student's certificate records and lets them add one by hand or from a photo, and move
 * records to and from the trash. TalentCertificatesScreen keeps all of its state in remembered
 * values, and its load() helper refills them from the API. Each action ends by calling load()
 * again: saving, deleting, restoring and switching the trash view all do this. A picked image goes
 * to the recognition call, and the returned draft pre-fills the form. saveManual then copies the
 * recognised extra fields into the payload. AppTopBar, HeroStatChip and CertLuxCard only draw; the
 * actions themselves stay in the screen.
 */
package com.dalrovel.student.ui.talent

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassCard
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 学生人才-证书页面 */
@Composable
fun TalentCertificatesScreen(api: ApiClient, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val palette = LocalAppearancePalette.current
    // Single message line shared by errors and successes. A blank value hides it and is also the
    // condition for showing the empty-list placeholder.
    var tip by remember { mutableStateOf("") }
    // Disables the picker and save buttons while an upload or save is running; the per-card
    // delete/restore actions do not check it.
    var busy by remember { mutableStateOf(false) }
    var showTrash by remember { mutableStateOf(false) }
    // Live records; trash and types below have the same JSONObject-per-row shape taken from the
    // server's arrays.
    var list by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var trash by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var types by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Selected type key; starts as "contest_award" and changes through a chip tap or a recognised
    // draft's certType.
    var certType by remember { mutableStateOf("contest_award") }
    var name by remember { mutableStateOf("") }
    var issuer by remember { mutableStateOf("") }
    // Last recognition result. Non-null means the form was pre-filled, which makes the save carry
    // the extra draft fields and shows the recognised marker.
    var draft by remember { mutableStateOf<JSONObject?>(null) }

    // Fires and forgets a coroutine, so callers cannot wait for the refresh; state updates land
    // whenever the requests return.
    fun load() {
        scope.launch {
            runCatching {
                val c = api.listTalentCertificates()
                val arr = c.optJSONArray("list")
                // Non-object entries are skipped by mapNotNull, and a missing "list" gives an
                // empty list rather than an error.
                list = arr?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
                // Types are fetched only while still empty, so after the first successful load
                // they are never refreshed on this screen.
                if (types.isEmpty()) {
                    val cfg = api.talentCertificateTypes()
                    // Accepts the type array under either "list" or "_list".
                    val tarr = cfg.optJSONArray("list") ?: cfg.optJSONArray("_list")
                    types = tarr?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
                }
                // The trash is fetched only while the trash view is on, so the trash count stays
                // at zero until it has been opened once.
                if (showTrash) {
                    val t = api.talentCertificateTrash()
                    val tr = t.optJSONArray("list")
                    trash = tr?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
                }
                // Clears any previous message only after every request above succeeded; any
                // failure keeps the partly updated lists and shows the error instead.
                tip = ""
            }.onFailure { tip = it.message ?: L10n.tz(context, "加载失败") }
        }
    }

    // fromDraft decides whether recognised fields join the payload; the save button passes true
    // whenever a draft exists.
    fun saveManual(fromDraft: Boolean) {
        // A blank name stops here without launching anything, so busy is never set for this case.
        if (name.isBlank()) {
            tip = L10n.tz(context, "请填写证书名称")
            return
        }
        scope.launch {
            busy = true
            try {
                val payload = JSONObject()
                    .put("certType", certType)
                    .put("name", name.trim())
                    .put("issuer", issuer.trim())
                // Copies only keys the draft has with a non-blank string form. For example, a
                // draft with certNo "A1" and issueDate "" adds just certNo, then tags the record
                // with source "ocr".
                if (fromDraft) {
                    draft?.let {
                        listOf("levelScope", "gradeRank", "issueDate", "expireDate", "certNo", "holderName")
                            .forEach { k -> if (it.has(k) && it.optString(k).isNotBlank()) payload.put(k, it.opt(k)) }
                        payload.put("source", "ocr")
                    }
                }
                api.createTalentCertificate(payload)
                // Clears the form and the draft only after the create call returned, so a failed
                // save keeps the user's input.
                name = ""; issuer = ""; draft = null
                tip = L10n.tz(context, "证书已保存")
                // Starts a separate refresh; busy is reset on the next lines before that refresh
                // completes.
                load()
            } catch (e: Throwable) {
                tip = e.message ?: L10n.tz(context, "保存失败")
            }
            // Reached on both paths because the catch takes every Throwable, so the buttons are
            // always re-enabled.
            busy = false
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition.
    LaunchedEffect(Unit) { load() }

    // A null uri means the picker was dismissed, and nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            busy = true
            runCatching {
                // The picked image is sent as it is, with its reported type (JPEG when unknown).
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: error(L10n.tz(context, "无法读取文件"))
                // Falls back to JPEG when the resolver reports no type; the file name falls back
                // the same way on the next line.
                val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
                val ocr = api.recognizeTalentCertificate(bytes, uri.lastPathSegment ?: "cert.jpg", mime)
                // A missing "draft" object sets draft to null, which also turns the next save back
                // into a plain manual save.
                draft = ocr.optJSONObject("draft")
                draft?.let {
                    // Each recognised field replaces the current form value only when it is
                    // non-blank, so text the user already typed survives a partial result.
                    name = it.optString("name").ifBlank { name }
                    issuer = it.optString("issuer").ifBlank { issuer }
                    certType = it.optString("certType").ifBlank { certType }
                }
                tip = if (draft != null) "识别完成，请核对后保存" else "未识别到证书要素"
            }.onFailure { tip = it.message ?: L10n.tz(context, "上传失败") }
            busy = false
        }
    }

    // One colour set shared by every text field on the form.
    val inputColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = Color.White.copy(alpha = 0.88f),
        unfocusedContainerColor = Color.White.copy(alpha = 0.72f),
        cursorColor = ZybColors.primary,
        focusedBorderColor = ZybColors.primary.copy(alpha = 0.55f),
        unfocusedBorderColor = ZybColors.border,
    )

    GlassPage {
        // The transparent container lets the page background drawn by GlassPage show through.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                AppTopBar(
                    title = L10n.tz(context, "证书"),
                    subtitle = L10n.tz(context, "证书与认定市核验"),
                    onBack = onBack,
                    actions = {
                        IconButton(onClick = {
                            showTrash = !showTrash
                            load()
                        }) { Icon(Icons.Filled.Restore, null, tint = Color.White) }
                    },
                )
            },
        ) { inner ->
            LazyColumn(
                modifier = Modifier
                    .padding(inner)
                    .padding(horizontal = 16.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(bottom = 36.dp, top = 8.dp),
            ) {
                // Header banner with counts taken from the current list and trash states.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(Brush.verticalGradient(listOf(ZybColors.amber, Color(0xFFD97706))))
                            .padding(18.dp),
                    ) {
                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Icon(Icons.Filled.WorkspacePremium, null, tint = Color.White, modifier = Modifier.size(20.dp))
                                Text(
                                    L10n.tz(context, "证书录入与地市认定"),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp,
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(
                                L10n.tz(context, "均为学生个人录入；省级与地市谁高优先展示"),
                                color = Color.White.copy(alpha = 0.88f),
                                fontSize = 12.sp,
                            )
                            Row(
                                modifier = Modifier.padding(top = 10.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                HeroStatChip(L10n.tz(context, "证书 ${list.size}"))
                                HeroStatChip(L10n.tz(context, "回收站 ${trash.size}"))
                            }
                        }
                    }
                }
                item {
                    OutlinedButton(
                        onClick = { picker.launch("image/*") },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, ZybColors.primary.copy(alpha = 0.45f)),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = ZybColors.primary),
                    ) {
                        Icon(Icons.Filled.Image, null, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(L10n.tz(context, "拍照或相册识别证书"), fontWeight = FontWeight.SemiBold)
                    }
                }
                item {
                    GlassCard {
                        Text(
                            L10n.tz(context, "录入证书"),
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                        )
                        Spacer(Modifier.height(10.dp))
                        Text(
                            L10n.tz(context, "证书类型"),
                            color = ZybColors.textSecondary,
                            fontSize = 12.sp,
                        )
                        // Builds (key, label) pairs from the enabled types. A missing "enabled"
                        // counts as true, and a blank label falls back to the key. Entries with a
                        // blank key are dropped: {"key":"license","label":""} becomes
                        // ("license","license").
                        val typeRows: List<Pair<String, String>> = types
                            .filter { it.optBoolean("enabled", true) }
                            .map { o ->
                                val key = o.optString("key")
                                key to o.optString("label").ifBlank { key }
                            }
                            .filter { it.first.isNotBlank() }
                        // Shown whenever no usable type is left, including after types loaded but
                        // all were disabled.
                        if (typeRows.isEmpty()) {
                            Text(
                                L10n.tz(context, "加载类型中…"),
                                color = ZybColors.textTertiary,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 6.dp),
                            )
                        }
                        Row(
                            modifier = Modifier
                                .horizontalScroll(rememberScrollState())
                                .padding(top = 6.dp, bottom = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            typeRows.forEach { (key, label) ->
                                FilterChip(
                                    selected = certType == key,
                                    onClick = { certType = key },
                                    label = { Text(label) },
                                )
                            }
                        }
                        // The label gains an asterisk when the type key contains "license"; the
                        // name is required for every type regardless, by the check in saveManual.
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            label = { Text(if (certType == "license" || certType.contains("license")) L10n.tz(context, "证书名称*") else L10n.tz(context, "证书名称")) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = inputColors,
                        )
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = issuer,
                            onValueChange = { issuer = it },
                            label = { Text(L10n.tz(context, "发证单位（选填）")) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = inputColors,
                        )
                        // The extra grade field appears only when the draft itself asks for it.
                        val gr = draft?.optBoolean("gradeRankRequired", false) == true
                        if (gr) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                L10n.tz(context, "网页无法判定奖项/等次，请填写"),
                                color = ZybColors.danger,
                                fontSize = 12.sp,
                            )
                            // Shows gradeRank, or levelScope when gradeRank is blank. Each edit
                            // writes the same text to both keys on a copy rebuilt from the draft's
                            // string form, so the state receives a new object instead of an
                            // in-place change.
                            OutlinedTextField(
                                value = (draft?.optString("gradeRank").orEmpty().ifBlank { (draft?.optString("levelScope").orEmpty()) }),
                                onValueChange = { v ->
                                    val d = draft?.let { JSONObject(it.toString()) } ?: JSONObject()
                                    draft = d.put("levelScope", v).put("gradeRank", v)
                                },
                                label = { Text(L10n.tz(context, "等级 / 名次 / 奖项（选填）")) },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                shape = RoundedCornerShape(12.dp),
                                colors = inputColors,
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (draft != null) Text(L10n.tz(context, "已识别 · "), color = ZybColors.success, fontSize = 12.sp)
                            Button(
                                onClick = { saveManual(draft != null) },
                                enabled = !busy,
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Icon(Icons.Filled.Save, null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(6.dp))
                                Text(L10n.tz(context, "保存证书"), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
                // Any message containing one of the three listed error words is coloured as an
                // error; every other message uses the success colour.
                if (tip.isNotBlank()) {
                    item {
                        Text(
                            tip,
                            color = if (tip.contains("失败") || tip.contains("错误") || tip.contains("鉴权")) ZybColors.danger else ZybColors.success,
                            fontSize = 13.sp,
                        )
                    }
                }
                // List header; its toggle matches the top-bar action, flipping the view and then
                // reloading so the trash is fetched for the new state.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(L10n.tz(context, "证书列表"), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = {
                            showTrash = !showTrash
                            load()
                        }) {
                            Icon(Icons.Filled.DeleteOutline, null, tint = ZybColors.primary, modifier = Modifier.size(16.dp))
                            Text(L10n.tz(context, if (showTrash) "隐藏回收站" else "查看回收站（${trash.size}）"), color = ZybColors.primary, fontSize = 12.sp)
                        }
                    }
                }
                // Rows come from whichever list the view shows; each row key joins id and name.
                items(if (showTrash) trash else list, key = { it.optString("id") + it.optString("name") }) { cert ->
                    CertLuxCard(cert, trashMode = showTrash) {
                        // Restores in the trash view and deletes otherwise, then reloads. A
                        // failure only sets the message and does not reload.
                        scope.launch {
                            runCatching {
                                val id = cert.optString("id")
                                if (showTrash) api.restoreTalentCertificate(id) else api.deleteTalentCertificate(id)
                                load()
                            }.onFailure { tip = it.message ?: L10n.tz(context, "操作失败") }
                        }
                    }
                }
                // The placeholder is hidden while a message is shown, so an error and "no
                // certificates" never appear together.
                if ((if (showTrash) trash else list).isEmpty() && tip.isBlank()) {
                    item {
                        Text(
                            L10n.tz(context, "暂无证书"),
                            color = ZybColors.textSecondary,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                }
            }
        }
    }
}

/** 顶栏：返回 + 标题/副标题 + 右侧操作，白字压在琥珀底上 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AppTopBar(title: String, subtitle: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The title column stacks title over a dimmer subtitle; both sit on the amber bar in white.
    TopAppBar(
        title = {
            Column {
                Text(title, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text(subtitle, color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
            }
        },
        navigationIcon = { IconButton(onClick = onBack, content = TalentCertificatesScreenIcons.backIcon) },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = ZybColors.amber, titleContentColor = Color.White),
    )
}

/**
 * Pill-shaped counter. RoundedCornerShape(50) rounds each corner by half the height. The clip
 * comes before the background so the fill is rounded, and the border reuses the same shape.
 */
@Composable
private fun HeroStatChip(s: String) {
    Text(
        s,
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.18f))
            .border(1.dp, Color.White.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/**
 * One record row; trashMode switches the colours, icons, fallback text and the meaning of onAction
 * between delete and restore.
 */
@Composable
private fun CertLuxCard(cert: JSONObject, trashMode: Boolean, onAction: () -> Unit) {
    val context = LocalContext.current
    // Trashed entries are drawn flat (elevated = false) to set them apart from live ones.
    LuxSurface(cornerRadius = 18.dp, elevated = !trashMode, strongGlass = true, padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            if (trashMode) listOf(Color(0xFFE2E8F0), Color(0xFFF1F5F9))
                            else listOf(ZybColors.amber.copy(alpha = 0.28f), ZybColors.gold.copy(alpha = 0.12f)),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (trashMode) Icons.Filled.Restore else Icons.Filled.WorkspacePremium,
                    null,
                    tint = if (trashMode) ZybColors.textSecondary else ZybColors.amber,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    cert.optString("name").ifBlank { "—" },
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp,
                    color = ZybColors.textPrimary,
                )
                // Joins the non-blank values of certType, issuer and issueDate with " · ". With
                // only certType and issueDate set, it reads "certType · issueDate". When all three
                // are blank, it shows a restore-window hint in trash mode and a no-issuer hint
                // otherwise.
                val sub = listOf(cert.optString("certType"), cert.optString("issuer"), cert.optString("issueDate"))
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
                    .ifBlank { if (trashMode) L10n.tz(context, "7 天内可恢复") else L10n.tz(context, "未填颁发单位") }
                Text(
                    sub,
                    color = ZybColors.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
            // The clip and background come before clickable so the touch feedback stays inside the
            // rounded chip. The padding after clickable makes the padded area part of the tap
            // target.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (trashMode) ZybColors.primary.copy(alpha = 0.1f) else ZybColors.danger.copy(alpha = 0.08f))
                    .clickable(onClick = onAction)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    if (trashMode) Icons.Filled.Restore else Icons.Filled.DeleteOutline,
                    null,
                    tint = if (trashMode) ZybColors.primary else ZybColors.danger,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    if (trashMode) L10n.tz(context, "恢复") else L10n.tz(context, "删除"),
                    color = if (trashMode) ZybColors.primary else ZybColors.danger,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
