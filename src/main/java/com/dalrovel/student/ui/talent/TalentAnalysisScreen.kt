/*
 * Fetches a student's talent analysis as JSON and renders it as a scrolling stack of cards. On
 * first composition and on every pull-to-refresh, load() calls api.talentAnalysis(false) and
 * stores the result in basic. Each card reads its own keys from that one object. The deep analysis
 * is requested only when its button is pressed, via api.talentAnalysis(true), and is kept in
 * separate state. DeepCard therefore combines both responses to decide between showing details, a
 * paywall, a spinner or a trigger button.
 */
package com.dalrovel.student.ui.talent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.data.str
import com.dalrovel.student.data.stringList
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassPage
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The insertion order of linkedMapOf decides the chip order in ChipRow. The keys must match the
 * keys of the byCategory JSON. The values are display text that is passed through L10n.tz again
 * when rendered.
 */
private val CATEGORY_LABELS = linkedMapOf(
    "arts" to "艺术",
    "sports" to "体育",
    "tech" to "科技",
    "academic" to "学科竞赛",
    "language" to "语言",
    "social" to "社会实践",
    "other" to "其他",
)

/**
 * Same scheme as CATEGORY_LABELS, but for the levelDistribution keys, ordered from interest level
 * up to pro.
 */
private val LEVEL_LABELS = linkedMapOf(
    "interest" to "兴趣级",
    "school" to "校级",
    "city" to "市级",
    "province" to "省级",
    "national" to "国家级",
    "pro" to "专业级",
)

/** 特长分析屏。
 *
 * @param onBack 返回上一级
 * @param onCertificates 跳到证书墙
 * @param onOpenArchive 跳到档案去完善
 * @param onMember 跳到会员屏
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TalentAnalysisScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onCertificates: () -> Unit,
    onOpenArchive: () -> Unit,
    onMember: () -> Unit,
) {
    // Captured so that the coroutine callbacks in load and loadDeep can resolve localized fallback
    // messages.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only a successful call overwrites basic. A failed refresh keeps the previous data on screen,
    // and its error text stays invisible because the error is rendered only while basic is null.
    var basic by remember { mutableStateOf<JSONObject?>(null) }
    // load() never clears deep, so a refresh of the basic data leaves an earlier deep result
    // displayed.
    var deep by remember { mutableStateOf<JSONObject?>(null) }
    // Starts as true so the first frame shows a spinner instead of the "no data" placeholder
    // before LaunchedEffect has run.
    var loading by remember { mutableStateOf(true) }
    var deepLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var deepError by remember { mutableStateOf("") }

    // Clears the previous error before launching, so a retry does not show a stale message while
    // it loads.
    fun load() {
        loading = true; error = ""
        scope.launch {
            // When the exception has no message, the localized generic failure text is used
            // instead.
            runCatching { api.talentAnalysis(false) }
                .onSuccess { basic = it }
                .onFailure { error = it.message ?: L10n.tz(ctx, "分析失败") }
            // Runs after both success and failure, because the pull-to-refresh indicator and the
            // first-load spinner are both bound to this flag.
            loading = false
        }
    }

    // Mirrors load() but writes only the deep* state. It is reached only through the button in
    // DeepCard.
    fun loadDeep() {
        deepLoading = true; deepError = ""
        scope.launch {
            runCatching { api.talentAnalysis(true) }
                .onSuccess { deep = it }
                .onFailure { deepError = it.message ?: L10n.tz(ctx, "分析失败") }
            deepLoading = false
        }
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load() }

    GlassPage {
        // The transparent containers let the GlassPage background show through.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(L10n.tz(ctx, "特长分析"), fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, L10n.t(ctx, "back")) }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
        ) { pad ->
            PullToRefreshBox(
                isRefreshing = loading, onRefresh = { load() },
                modifier = Modifier.padding(pad).fillMaxSize(),
            ) {
                // The vertical scroll gives PullToRefreshBox scrollable content for the pull
                // gesture to act on, even when the cards fit on screen.
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Without data, the column shows a spinner while loading, otherwise the error
                    // or a "no data" placeholder. For example, a failed first load with message
                    // "timeout" shows "timeout". return@Column then skips all the cards.
                    if (basic == null) {
                        if (loading) Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                        else Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(error.ifEmpty { L10n.tz(ctx, "暂无分析数据") }, color = ZybColors.textSecondary)
                            // A failed load can be retried here as well as by pulling down.
                            if (error.isNotEmpty()) Button(onClick = { load() }) { Text(L10n.tz(ctx, "重试")) }
                        }
                        return@Column
                    }
                    // basic is a delegated var, so the null check does not smart-cast it. It is
                    // read once into b for the rest of the block.
                    val b = basic!!

                    // 档案概况
                    OverviewCard(b, onOpenArchive)

                    // 分类 + 等级分布
                    DistributionCard(b)

                    // 优势 / 不足 / 要补的证书 / 建议
                    val strengths = b.stringList("strengths")
                    // Each list section appears only when the server sent at least one line. The
                    // accent colors separate strengths (green), gaps (red) and suggestions
                    // (amber).
                    if (strengths.isNotEmpty()) BulletCard(L10n.tz(ctx, "优势亮点"), strengths, ZybColors.green)
                    val gaps = b.stringList("gaps")
                    if (gaps.isNotEmpty()) BulletCard(L10n.tz(ctx, "不足与改进方向"), gaps, Color(0xFFDC2626))
                    val certHints = b.stringList("certificateHints")
                    // Unlike BulletCard, this section adds a button that leads to the certificate
                    // wall.
                    if (certHints.isNotEmpty()) {
                        LuxSurface {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                SectionTitle(L10n.tz(ctx, "建议补充的证书"))
                                certHints.forEach { Text("·  $it", color = ZybColors.textPrimary, fontSize = 13.sp, lineHeight = 19.sp) }
                                OutlinedButton(onClick = onCertificates) { Text(L10n.tz(ctx, "去证书墙")) }
                            }
                        }
                    }
                    // The same stringList extraction as the sections above, read from the
                    // suggestions key.
                    val suggestions = b.stringList("suggestions")
                    if (suggestions.isNotEmpty()) BulletCard(L10n.tz(ctx, "提升建议"), suggestions, Color(0xFFF59E0B))

                    // 深度分析（会员解锁）
                    DeepCard(
                        basic = b,
                        deep = deep, loading = deepLoading, error = deepError,
                        onLoadDeep = { loadDeep() }, onMember = onMember,
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // One shared heading style keeps all card titles consistent.
    Text(text, fontWeight = FontWeight.Bold, color = ZybColors.textPrimary, fontSize = 15.sp)
}

@Composable
private fun OverviewCard(data: JSONObject, onOpenArchive: () -> Unit) {
    val ctx = LocalContext.current
    // A missing profileBrief becomes an empty object, so the reads below still have a receiver.
    val brief = data.optJSONObject("profileBrief") ?: JSONObject()
    val completeness = brief.optIntCompat("completeness")
    LuxSurface {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle(L10n.tz(ctx, "档案概况"))
            // Blank location fields are dropped before joining. Province "A", city "", school "C"
            // gives "A · C", and when all three are blank the line is hidden.
            val parts = listOf(
                brief.str("province"), brief.str("city"), brief.str("schoolName"),
            ).filter { it.isNotBlank() }.joinToString(" · ")
            if (parts.isNotBlank()) Text(parts, color = ZybColors.textSecondary, fontSize = 13.sp)
            // L10n.tz fills the {0} and {1} placeholders with the extra arguments in order.
            Text(L10n.tz(ctx, "已收录 {0} 项特长 · {1} 份证书", data.optIntCompat("talentCount"), data.optIntCompat("certificateCount")), color = ZybColors.textPrimary, fontSize = 13.sp)
            Text(L10n.tz(ctx, "档案完整度 {0}%", completeness), color = ZybColors.textPrimary, fontSize = 13.sp)
            // The percentage is mapped to 0..1 and clamped, so 130 draws as full and -5 as empty.
            LinearProgressIndicator(
                progress = { (completeness / 100f).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(999.dp)),
                color = Color(0xFFF59E0B),
                trackColor = ZybColors.primary.copy(alpha = 0.12f),
            )
            // Any value below 100 offers the link to complete the archive. At 100 or more the
            // button disappears.
            if (completeness < 100) OutlinedButton(onClick = onOpenArchive) { Text(L10n.tz(ctx, "去完善档案")) }
        }
    }
}

@Composable
private fun DistributionCard(data: JSONObject) {
    val ctx = LocalContext.current
    // Missing distributions become empty objects, so ChipRow falls back to its "no data" text.
    val byCategory = data.optJSONObject("byCategory") ?: JSONObject()
    val byLevel = data.optJSONObject("levelDistribution") ?: JSONObject()
    LuxSurface {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionTitle(L10n.tz(ctx, "特长分布"))
            ChipRow(byCategory, CATEGORY_LABELS, ZybColors.primary)
            SectionTitle(L10n.tz(ctx, "水平分布"))
            ChipRow(byLevel, LEVEL_LABELS, Color(0xFFF59E0B))
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChipRow(data: JSONObject, labels: Map<String, String>, accent: Color) {
    val ctx = LocalContext.current
    // 先按已知标签顺序，再补上未登记的键
    val known = labels.mapNotNull { (key, name) ->
        val v = data.optIntCompat(key)
        if (v > 0) name to v else null
    }
    // Keys that the label map does not know are still shown, using the raw key as the label. For
    // data {"tech":3,"chess":2,"arts":0}, known is [科技 3], extra is [chess 2], and arts is dropped
    // because its count is 0.
    val extra = data.keys().asSequence()
        .filter { it !in labels.keys && data.optIntCompat(it) > 0 }
        .map { it to data.optIntCompat(it) }
        .toList()
    val items = known + extra
    // Empty when every count is missing or not positive.
    if (items.isEmpty()) {
        Text(L10n.tz(ctx, "暂无数据"), color = ZybColors.textSecondary, fontSize = 12.sp)
    } else {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each chip reads as "label count". Raw extra keys also go through L10n.tz.
            items.forEach { (label, count) ->
                Text(
                    text = "${L10n.tz(ctx, label)} $count",
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(accent.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = accent, fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun BulletCard(title: String, lines: List<String>, accent: Color) {
    LuxSurface {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle(title)
            lines.forEach { line ->
                Row(verticalAlignment = Alignment.Top) {
                    // With Top alignment, the 6dp dot moved down 6dp sits beside the first line of
                    // a 19sp-line-height text, even when the text wraps.
                    Box(Modifier.padding(top = 6.dp).size(6.dp).clip(RoundedCornerShape(3.dp)).background(accent))
                    Spacer(Modifier.width(8.dp))
                    Text(line, color = ZybColors.textPrimary, fontSize = 13.sp, lineHeight = 19.sp)
                }
            }
        }
    }
}

@Composable
private fun DeepCard(
    basic: JSONObject,
    deep: JSONObject?,
    loading: Boolean,
    error: String,
    onLoadDeep: () -> Unit,
    onMember: () -> Unit,
) {
    val ctx = LocalContext.current
    // Permission comes from the basic response, not the deep one. optBoolean yields false for a
    // missing key, so that case shows the paywall.
    val allowed = basic.optBoolean("deepAllowed")
    LuxSurface {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionTitle(L10n.tz(ctx, "深度分析"))
            // The deep response carries either a "deep" payload or a paywall flag with a message.
            val deepData = deep?.optJSONObject("deep")
            // Order matters here. Real data wins first. Then the paywall shows when the deep
            // response flags it or basic denies access (&& binds tighter than ||). The spinner
            // comes only after that. A deep response with neither payload nor paywall falls
            // through to the trigger button again.
            when {
                deepData != null -> DeepDetail(deepData)
                deep != null && deep.optBoolean("paywall") || !allowed -> {
                    // The preview text comes from basic, so it is available before any deep
                    // request.
                    val preview = basic.str("deepPreview")
                    if (preview.isNotBlank()) Text(preview, color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
                    // The server's paywall message is preferred, with a localized default when it
                    // is absent or blank.
                    Text(
                        deep?.str("paywallMessage").orEmpty().ifBlank { L10n.tz(ctx, "深度分析需开通会员（包月及以上）") },
                        color = Color(0xFFF59E0B), fontSize = 12.sp,
                    )
                    Button(onClick = onMember) { Text(L10n.tz(ctx, "开通会员解锁")) }
                }
                // Reached only when access is allowed and no deep result has arrived yet.
                loading -> CircularProgressIndicator(modifier = Modifier.size(28.dp), color = ZybColors.primary)
                else -> {
                    Text(L10n.tz(ctx, "会员可查看材料清单、升学通道提示和训练节奏"), color = ZybColors.textSecondary, fontSize = 13.sp)
                    // Shows the last loadDeep failure. loadDeep clears it when the next attempt
                    // starts.
                    if (error.isNotBlank()) Text(error, color = Color(0xFFDC2626), fontSize = 12.sp)
                    Button(onClick = onLoadDeep) { Text(L10n.tz(ctx, "生成深度分析")) }
                }
            }
        }
    }
}

@Composable
private fun DeepDetail(data: JSONObject) {
    val ctx = LocalContext.current
    // DeepDetail emits its rows straight into DeepCard's Column, so they share its 10dp spacing.
    val checklist = data.optJSONArray("materialChecklist")
    if (checklist != null && checklist.length() > 0) {
        Text(L10n.tz(ctx, "材料清单"), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = ZybColors.textPrimary)
        for (i in 0 until checklist.length()) {
            // Entries that are not JSON objects are skipped without stopping the loop.
            val item = checklist.optJSONObject(i) ?: continue
            // optBoolean gives false when ready is missing, so such items show the empty circle.
            val ready = item.optBoolean("ready")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (ready) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                    contentDescription = null, modifier = Modifier.size(18.dp),
                    tint = if (ready) ZybColors.green else ZybColors.textSecondary,
                )
                Spacer(Modifier.width(8.dp))
                Text(item.str("title"), color = ZybColors.textPrimary, fontSize = 13.sp)
            }
        }
    }
    // The coverage line appears only when the server sends a certCoverage object.
    data.optJSONObject("certCoverage")?.let { cov ->
        Text(
            L10n.tz(ctx, "证书覆盖：{0} 项特长 · {1} 份证书 · {2} 份已关联特长", cov.optIntCompat("talentItems"), cov.optIntCompat("certificates"), cov.optIntCompat("linkedToTalent")),
            color = ZybColors.textSecondary, fontSize = 12.sp,
        )
    }
    // The pathway hints are listed only when at least one line exists, each with a bullet prefix.
    val pathway = data.stringList("pathwayHints")
    if (pathway.isNotEmpty()) {
        Text(L10n.tz(ctx, "升学通道提示"), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = ZybColors.textPrimary)
        pathway.forEach { Text("· $it", color = ZybColors.textPrimary, fontSize = 13.sp, lineHeight = 19.sp) }
    }
    // Training rhythm follows the same pattern as the pathway hints.
    val rhythm = data.stringList("trainingRhythm")
    if (rhythm.isNotEmpty()) {
        Text(L10n.tz(ctx, "训练节奏"), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = ZybColors.textPrimary)
        rhythm.forEach { Text("· $it", color = ZybColors.textPrimary, fontSize = 13.sp, lineHeight = 19.sp) }
    }
    // The level standard note appears last, and only when it is not blank.
    data.str("levelStandardNote").takeIf { it.isNotBlank() }?.let {
        Text(it, color = ZybColors.textSecondary, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
