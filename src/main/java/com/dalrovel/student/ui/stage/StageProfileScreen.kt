/*
 * Shows and edits a student's stage profile: a progress card with completeness, a status line,
 * basic fields, stats, talents, a catalog of example talents and static route hints. On entry and
 * whenever the trimmed user id changes, load fetches the profile summary from ApiClient and copies
 * its fields into local Compose state. Save, add-talent and question actions each call the API in
 * a coroutine and then call load again, so summary is replaced after every change. The stats and
 * talent panels take summary as refreshKey, so each new summary makes them fetch their own data
 * again. Failures never throw out of the screen; their message, or a localized fallback, goes into
 * tip or the panel's own message line.
 */
package com.dalrovel.student.ui.stage

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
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
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlin.Pair
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both opt-ins are needed: TopAppBar and FilterChip come from the experimental Material 3 API, and
 * FlowRow in the catalog section from the experimental layout API.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun StageProfileScreen(
    api: ApiClient,
    userId: String,
    onBack: () -> Unit,
    onInterestGrow: () -> Unit = {},
) {
    // The chosen stage is kept as the local stage code; it changes on a chip tap or on load, and
    // is only sent to the server when the save button is pressed.
    var stage by remember { mutableStateOf("junior") }
    var displayName by remember { mutableStateOf("") }
    var province by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var schoolName by remember { mutableStateOf("") }
    var talentName by remember { mutableStateOf("") }
    var talentCategory by remember { mutableStateOf("arts") }
    // The last successful summary response; it starts as an empty object, so completeness and the
    // catalog are empty until the first load returns.
    var summary by remember { mutableStateOf(JSONObject()) }
    val appCtx = LocalContext.current
    // Local shorthand so that any Context can look up a localized string by key through L10n.t.
    fun Context.tr(key: String): String = L10n.t(this, key)
    // Status text in the second card; load, the buttons and failures overwrite it, so it always
    // shows the latest outcome.
    var tip by remember { mutableStateOf(appCtx.tr("stage_profile_title")) }
    val scope = rememberCoroutineScope()
    // The trimmed id is used for every request and check, so an id made only of spaces counts as
    // logged out.
    val uid = userId.trim()
    val palette = LocalAppearancePalette.current
    // Recomputed on each recomposition from summary; a missing profile object or key gives 0,
    // which also brings up the below-70 warning card.
    val completeness = summary.optJSONObject("profile")?.optInt("completeness") ?: 0

    // Fetches the profile summary and fills the form fields from it
    fun load() {
        // With no user, no request is made: only the tip changes and every field keeps its current
        // value.
        if (uid.isBlank()) {
            tip = L10n.tz(appCtx, "请先登录后查看特长档案")
            return
        }
        scope.launch {
            runCatching { api.stageProfileSummary(uid) }
                .onSuccess { result ->
                    summary = result
                    // The tip shows the server's completeness, for example 45 gives a text with
                    // 45% filled into the {0} placeholder; a missing value gives 0.
                    tip = L10n.tz(appCtx, "档案完整度 {0}%", result.optJSONObject("profile")?.optInt("completeness") ?: 0)
                    result.optJSONObject("profile")?.let { profile ->
                        stage = StudentStageStore.normalize(profile.optString("currentStage", stage).ifBlank { stage })
                        // Each optString uses the current field value as its fallback, so a key
                        // absent from the response leaves what the user sees or typed unchanged.
                        displayName = profile.optString("displayName", displayName)
                        province = profile.optString("province", province)
                        city = profile.optString("city", city)
                        schoolName = profile.optString("schoolName", schoolName)
                    }
                }
                .onFailure { tip = it.message ?: appCtx.tr("stage_profile_load_fail") }
        }
    }

    // Adds one talent for the current user; a blank name or a blank user makes this a no-op with
    // no tip change.
    fun addTalent(category: String, name: String) {
        // The caller passes talentName as it is, so a name of only spaces is rejected here and is
        // never sent.
        if (name.isBlank() || uid.isBlank()) return
        scope.launch {
            runCatching {
                // The talent is always sent with levelCode "interest" and the current stage as its
                // scope; targetSpecialty is true only when the stage is "zhongkao" or "junior".
                api.addStageTalent(
                    uid,
                    JSONObject()
                        .put("category", category)
                        .put("name", name.trim())
                        .put("levelCode", "interest")
                        .put("stageScope", stage)
                        .put("targetSpecialty", stage == "zhongkao" || stage == "junior"),
                )
                // The input is cleared only if it still holds the submitted name, so text typed
                // while the request was running is kept.
                if (talentName.trim() == name.trim()) talentName = ""
                // load starts its own coroutine and handles its own failure, so only an error from
                // addStageTalent reaches the onFailure below.
                load()
            }.onFailure { tip = it.message ?: L10n.tz(appCtx, "添加失败") }
        }
    }

    // Up to four example talents per catalog category, as (category, name) pairs
    fun catalogExamples(): List<Pair<String, String>> {
        // A summary without talentCatalog or without its categories array yields an empty list,
        // which hides the whole catalog section.
        val catalog = summary.optJSONObject("talentCatalog") ?: return emptyList()
        val categories = catalog.optJSONArray("categories") ?: return emptyList()
        val out = mutableListOf<Pair<String, String>>()
        for (i in 0 until categories.length()) {
            val item = categories.optJSONObject(i) ?: continue
            // A category with a blank or missing code is treated as arts, so its examples fill the
            // arts chip when tapped.
            val code = item.optString("code").ifBlank { "arts" }
            val examples = item.optJSONArray("examples") ?: JSONArray()
            // At most the first four examples of each category are read; blank entries among them
            // are skipped, not replaced, so a category with examples ["a", "", "b", "c", "d"]
            // contributes a, b and c.
            for (j in 0 until minOf(examples.length(), 4)) {
                val example = examples.optString(j)
                if (example.isNotBlank()) out.add(code to example)
            }
        }
        return out
    }

    // Keyed on uid, so the summary is fetched on first composition and again only when the trimmed
    // user id changes.
    LaunchedEffect(uid) {
        load()
    }

    // Shared by all text fields of the form so focused and unfocused fields look the same in every
    // section.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = Color.White.copy(alpha = 0.88f),
        unfocusedContainerColor = Color.White.copy(alpha = 0.72f),
        cursorColor = ZybColors.primary,
        focusedBorderColor = ZybColors.primary.copy(alpha = 0.55f),
        unfocusedBorderColor = ZybColors.border,
    )

    // GlassPage wraps the whole Scaffold; both the Scaffold and the top bar are transparent so its
    // background shows through.
    GlassPage {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(appCtx.tr("stage_profile_title"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("‹", color = ZybColors.primary, fontSize = 26.sp) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = ZybColors.textPrimary,
                ),
            )
        },
        containerColor = Color.Transparent,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // 顶部进度档案卡
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(28.dp),
            ) {
                Box(
                    Modifier.background(
                        Brush.linearGradient(
                            listOf(ZybColors.surfaceBar, palette.ventPurple.copy(alpha = 0.32f), ZybColors.surfaceBar),
                        ),
                    ).padding(18.dp),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Header row: an icon badge, two title lines taking the free width, and a
                        // larger badge showing completeness as a percentage.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(52.dp).clip(CircleShape)
                                    .background(
                                        Brush.linearGradient(
                                            listOf(ZybColors.primary, ZybColors.teal, palette.ventPurple),
                                        ),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) { Text("${appCtx.tr("stage_icon_profile")}", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold) }
                            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                                Text(appCtx.tr("stage_profile_save"), color = palette.softText, fontSize = 11.sp)
                                Text(appCtx.tr("stage_profile_title"), color = ZybColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            }
                            Box(
                                Modifier.size(62.dp).clip(CircleShape)
                                    .background(
                                        Brush.linearGradient(
                                            listOf(ZybColors.primary, ZybColors.teal, palette.ventPurple),
                                        ),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) { Text("$completeness%", color = Color(0xFF05151D), fontWeight = FontWeight.ExtraBold) }
                        }
                        Text(
                            appCtx.tr("stage_profile_tip"),
                            color = ZybColors.textSecondary,
                            fontSize = 12.sp,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Save button: sends all basic fields in one request and then reloads,
                            // so the shown completeness reflects the saved data.
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(26.dp))
                                    .background(ZybColors.primary)
                                    .clickable {
                                        // Without a user the tap only sets a login tip;
                                        // return@clickable leaves just this click handler.
                                        if (uid.isBlank()) {
                                            tip = L10n.tz(appCtx, "请先登录后再保存档案")
                                            return@clickable
                                        }
                                        scope.launch {
                                            runCatching {
                                                api.saveStageProfile(
                                                    uid,
                                                    JSONObject()
                                                        .put("currentStage", StudentStageStore.apiStageCode(stage))
                                                        .put("displayName", displayName.trim().ifBlank { "我" })
                                                        .put("province", province.trim())
                                                        .put("city", city.trim())
                                                        .put("schoolName", schoolName.trim()),
                                                )
                                                load()
                                            }.onFailure { tip = it.message ?: L10n.tz(appCtx, "保存失败") }
                                        }
                                    }
                                    .padding(12.dp),
                                contentAlignment = Alignment.Center,
                            ) { Text(appCtx.tr("stage_profile_save"), color = Color.White, fontWeight = FontWeight.Bold) }
                            // Multiple-intelligence button: counts the questions returned for the
                            // user and stores only that count in the profile.
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(26.dp))
                                    .background(ZybColors.surfaceDeep)
                                    .clickable {
                                        if (uid.isBlank()) {
                                            tip = L10n.tz(appCtx, "请先登录后查看特长档案")
                                            return@clickable
                                        }
                                        scope.launch {
                                            runCatching {
                                                // A response without a questions array counts as 0
                                                // questions, which is still saved and shown in the
                                                // tip.
                                                val q = api.stageQuestions(uid).optJSONArray("questions")?.length() ?: 0
                                                // Only questionCount is sent here; the other profile
                                                // fields are not part of this request.
                                                api.saveStageProfile(uid, JSONObject().put("questionCount", q))
                                                tip = L10n.tz(appCtx, "已打开多元智能题目，共 {0} 题", q)
                                                // The tip set above is replaced by the completeness
                                                // tip once load succeeds, so the question count
                                                // shows only briefly.
                                                load()
                                            }.onFailure { tip = it.message ?: L10n.tz(appCtx, "加载题目失败") }
                                        }
                                    }
                                    .padding(12.dp),
                                contentAlignment = Alignment.Center,
                            ) { Text(appCtx.tr("stage_profile_open_mi"), color = ZybColors.textPrimary, fontWeight = FontWeight.SemiBold) }
                        }
                    }
                }
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(22.dp),
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(ZybColors.surfaceBar)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Shows whatever tip holds last: the login prompt, a completeness line, a
                    // success message or an error message.
                    Text(tip, color = ZybColors.warning, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // The stage line joins a localized prefix with the label of the current stage
                    // code, translated again through L10n.tz.
                    Text("${appCtx.tr("stage_profile_stage_prefix")}${L10n.tz(appCtx, StudentStageStore.stageLabel(stage))}", color = ZybColors.textSecondary, fontSize = 12.sp)
                }
            }

            // Shown while completeness is below 70, including 0 before the first load or when the
            // value is missing; its button only calls onInterestGrow.
            if (completeness < 70) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = ZybColors.danger.copy(alpha = 0.18f)),
                    shape = RoundedCornerShape(18.dp),
                ) {
                    Row(
                        Modifier.fillMaxWidth().background(ZybColors.surfaceBar).padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("⚠️", fontSize = 18.sp)
                        Text(
                            appCtx.tr("stage_profile_incomplete_warn"),
                            modifier = Modifier.weight(1f).padding(start = 8.dp),
                            color = ZybColors.danger,
                            fontSize = 13.sp,
                        )
                        Box(
                            Modifier.clip(RoundedCornerShape(10.dp)).background(ZybColors.danger).clickable(onClick = onInterestGrow).padding(horizontal = 12.dp, vertical = 8.dp),
                        ) { Text(appCtx.tr("stage_profile_fill_now"), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                    }
                }
            }

            ProfileSection(appCtx.tr("stage_profile_basic_section")) {
                Text(appCtx.tr("stage_profile_current_grade"), color = palette.softText, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                    // One chip per entry of stageOptions; the chip whose code equals stage is
                    // marked selected, and a tap only changes local state.
                    StudentStageStore.stageOptions.forEach { (code, label) ->
                        FilterChip(selected = stage == code, onClick = { stage = code }, label = { Text(L10n.tz(appCtx, label), fontSize = 10.sp) })
                    }
                }
                // Field edits stay local until the save button sends them; a later load overwrites
                // them with the server values when the keys are present.
                CompactField(displayName, { displayName = it }, appCtx.tr("stage_profile_display_name"), { Text(appCtx.tr("stage_profile_display_name_hint"), color = ZybColors.textMuted) }, singleLine = true, colors = fieldColors, modifier = Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                    CompactField(province, { province = it }, appCtx.tr("stage_profile_province"), { Text(appCtx.tr("stage_profile_province_hint"), color = ZybColors.textMuted) }, singleLine = true, colors = fieldColors, modifier = Modifier.weight(1f))
                    CompactField(city, { city = it }, appCtx.tr("stage_profile_city"), { Text(appCtx.tr("stage_profile_city_hint"), color = ZybColors.textMuted) }, singleLine = true, colors = fieldColors, modifier = Modifier.weight(1f))
                }
                CompactField(schoolName, { schoolName = it }, appCtx.tr("stage_profile_school"), { Text(appCtx.tr("stage_profile_school_hint"), color = ZybColors.textMuted) }, singleLine = true, colors = fieldColors, modifier = Modifier.fillMaxWidth())
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(18.dp),
            ) {
                Column(
                    Modifier.fillMaxWidth().background(ZybColors.surfaceBar).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(appCtx.tr("stage_profile_stats_link"), color = ZybColors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // Three columns are asked for, and the panel has three tiles, so they fill one
                    // row; summary is the refreshKey that makes the panel refetch.
                    StageProfileStatsPanel(api, uid, 3, refreshKey = summary)
                }
            }

            ProfileSection(appCtx.tr("stage_profile_archive_section")) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only arts and sports can be picked here, though catalog chips may set
                    // another category code.
                    FilterChip(selected = talentCategory == "arts", onClick = { talentCategory = "arts" }, label = { Text(appCtx.tr("talent_category_arts"), fontSize = 12.sp) })
                    FilterChip(selected = talentCategory == "sports", onClick = { talentCategory = "sports" }, label = { Text(appCtx.tr("talent_category_sports"), fontSize = 12.sp) })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // When the placeholder key has no translation, tr is taken to return the key
                    // itself, and the raw category code is shown instead of the untranslated key.
                    CompactField(talentName, { talentName = it }, appCtx.tr("talent_name"), { Text(if (appCtx.tr(if (talentCategory == "sports") "stage_profile_talent_placeholder_sports" else "stage_profile_talent_placeholder_arts").equals(if (talentCategory == "sports") "stage_profile_talent_placeholder_sports" else "stage_profile_talent_placeholder_arts")) { talentCategory } else appCtx.tr(if (talentCategory == "sports") "stage_profile_talent_placeholder_sports" else "stage_profile_talent_placeholder_arts")) }, singleLine = true, colors = fieldColors, modifier = Modifier.weight(1f))
                    Box(
                        Modifier.width(80.dp).clip(RoundedCornerShape(14.dp)).background(ZybColors.primary)
                            .clickable { addTalent(talentCategory, talentName) }
                            .padding(10.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(appCtx.tr("talent_add"), color = Color.White, fontWeight = FontWeight.Bold) }
                }
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(18.dp),
            ) {
                Column(
                    Modifier.fillMaxWidth().background(ZybColors.surfaceBar).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(appCtx.tr("stage_profile_talent_archive_hint"), color = ZybColors.textMuted, fontSize = 11.sp)
                    // When a delete or restore finishes, the panel calls onChanged, which reloads
                    // the screen so completeness and stats change too.
                    TalentTagPanel(api, uid, allowManage = true, refreshKey = summary, onChanged = { scope.launch { load() } })
                }
            }

            // catalogExamples is evaluated here and again below, each time reading the current
            // summary.
            if (catalogExamples().isNotEmpty()) {
                ProfileSection(appCtx.tr("stage_profile_catalog_section")) {
                    Text(appCtx.tr("stage_profile_catalog_hint"), color = ZybColors.textMuted, fontSize = 10.sp)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // At most eight examples are shown across all categories, in category
                        // order, so later categories may not appear.
                        catalogExamples().take(8).forEach { (cat, name) ->
                            SuggestionChip(
                                onClick = {
                                    talentCategory = cat
                                    talentName = name
                                },
                                label = { Text(name, fontSize = 11.sp) },
                                colors = SuggestionChipDefaults.suggestionChipColors(
                                    containerColor = palette.raised,
                                    labelColor = ZybColors.primary,
                                ),
                            )
                        }
                    }
                }
            }

            // These rows are plain text pairs with no click action; they only tell the user where
            // the other features are.
            ProfileSection(appCtx.tr("stage_profile_link_section")) {
                LinkRow(appCtx.tr("btn_interest_grow"), appCtx.tr("stage_profile_route_interest"))
                LinkRow(appCtx.tr("btn_multi_intelligence"), appCtx.tr("stage_profile_route_mi"))
                LinkRow(appCtx.tr("btn_stage_skill_profile"), appCtx.tr("stage_profile_route_skill"))
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    }
}

@Composable
private fun LinkRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The fixed label width lines up the value column across all link rows.
        Text(label, color = ZybColors.textMuted, fontSize = 12.sp, modifier = Modifier.width(72.dp))
        Text(value, color = ZybColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * One titled card of the form, drawn like the other cards on this screen.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        shape = RoundedCornerShape(18.dp),
    ) {
        Column(
            Modifier.fillMaxWidth().background(ZybColors.surfaceBar).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The caller's content is placed below the title in the same column, so it gets the
            // same 10dp spacing.
            content()
        }
    }
}

/** 带小号标签的单行输入框 */
@Composable
private fun CompactField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: @Composable () -> Unit,
    singleLine: Boolean = true,
    colors: TextFieldColors = OutlinedTextFieldDefaults.colors(),
    modifier: Modifier = Modifier,
) {
    // Only the label size and the corner shape are fixed here; the caller chooses colors, width
    // and whether the field is single-line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, fontSize = 12.sp) },
        placeholder = placeholder,
        singleLine = singleLine,
        shape = RoundedCornerShape(14.dp),
        colors = colors,
    )
}

/**
 * Counts from the profile summary (talents, certificates, completeness), [columns] tiles per row,
 * fetched again when [refreshKey] changes. A blank user or a failed request leaves every count at 0.
 */
@Composable
private fun StageProfileStatsPanel(api: ApiClient, uid: String, columns: Int, refreshKey: Any? = null) {
    val ctx = LocalContext.current
    var data by remember { mutableStateOf(JSONObject()) }
    // Runs again when uid or refreshKey changes; a blank uid skips the request and a failure
    // leaves data as it was.
    LaunchedEffect(uid, refreshKey) {
        if (uid.isNotBlank()) runCatching { api.stageProfileSummary(uid) }.onSuccess { data = it }
    }
    val stats = listOf(
        L10n.tz(ctx, "特长") to "${data.optJSONArray("talents")?.length() ?: data.optInt("talentCount")}",
        L10n.tz(ctx, "证书") to "${data.optInt("certificateCount")}",
        L10n.tz(ctx, "完整度") to "${data.optJSONObject("profile")?.optInt("completeness") ?: 0}%",
    )
    // chunked needs a columns value above zero; with 3 columns the three tiles make a single row.
    stats.chunked(columns).forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            row.forEach { (label, value) ->
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(ZybColors.surfaceDeep).padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(value, color = ZybColors.primary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                    Text(label, color = ZybColors.textMuted, fontSize = 11.sp)
                }
            }
            // Pads a short last row with empty weighted spacers so its tiles keep the same width
            // as full rows; for example 2 columns give rows of 2 and 1, and the last row gets one
            // spacer.
            repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/**
 * The talents of the summary, each with a delete action when [allowManage] is set, and the recycle
 * bin with restore. It reloads when [refreshKey] changes and calls [onChanged] after each delete or
 * restore.
 */
@Composable
private fun TalentTagPanel(
    api: ApiClient,
    uid: String,
    allowManage: Boolean,
    refreshKey: Any? = null,
    onChanged: () -> Unit = {},
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Active talents and recycle-bin entries are kept apart; showTrash picks which list is drawn.
    var talents by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var trash by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var showTrash by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf("") }

    // Turns a JSON array into its object entries, skipping anything that is not an object; a null
    // array gives an empty list.
    fun rows(arr: JSONArray?): List<JSONObject> =
        arr?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()

    // Fetches the summary on its own instead of using the screen's copy, and fetches the recycle
    // bin only when management is allowed.
    suspend fun reload() {
        if (uid.isBlank()) return
        runCatching {
            talents = rows(api.stageProfileSummary(uid).optJSONArray("talents"))
            // If the trash request fails, talents has already been updated, and only the message
            // shows the failure.
            if (allowManage) trash = rows(api.talentTrash().optJSONArray("list"))
            // A successful reload clears any earlier error so the message line disappears.
            msg = ""
        }.onFailure { msg = it.message ?: L10n.tz(ctx, "加载失败") }
    }

    // Deletes (to the recycle bin) or restores one talent, then reloads this panel and the screen.
    fun act(item: JSONObject, restore: Boolean) {
        scope.launch {
            runCatching {
                val id = item.optString("id")
                // The same button does either action: restore in the recycle-bin view, delete in
                // the normal view.
                if (restore) api.restoreStageTalent(id) else api.deleteStageTalent(id)
                reload()
                // After the panel's own reload, onChanged makes the screen load again; the new
                // summary changes refreshKey, which runs reload once more.
                onChanged()
            }.onFailure { msg = it.message ?: L10n.tz(ctx, "操作失败") }
        }
    }

    // Keyed on uid and refreshKey, so each new summary from the screen refetches the talents and
    // the recycle bin.
    LaunchedEffect(uid, refreshKey) { reload() }

    if (msg.isNotBlank()) Text(msg, color = ZybColors.danger, fontSize = 12.sp)
    val shown = if (showTrash) trash else talents
    if (shown.isEmpty()) {
        // The empty text depends on the view, so an empty recycle bin and an empty talent list
        // show different messages.
        Text(L10n.tz(ctx, if (showTrash) "回收站为空" else "还没有特长，先添加一项吧"), color = ZybColors.textMuted, fontSize = 12.sp)
    }
    shown.forEach { item ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.optString("name"), color = ZybColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            if (allowManage) {
                // Passing showTrash as restore ties each row's action to the list being viewed.
                TextButton(onClick = { act(item, restore = showTrash) }) {
                    Text(L10n.tz(ctx, if (showTrash) "恢复" else "删除"), color = if (showTrash) ZybColors.primary else ZybColors.danger, fontSize = 12.sp)
                }
            }
        }
    }
    if (allowManage) {
        TextButton(onClick = { showTrash = !showTrash }) {
            // The toggle label includes the number of items in the recycle bin as of the last
            // reload.
            Text(L10n.tz(ctx, if (showTrash) "隐藏回收站" else "查看回收站（${trash.size}）"), color = ZybColors.primary, fontSize = 12.sp)
        }
    }
}
