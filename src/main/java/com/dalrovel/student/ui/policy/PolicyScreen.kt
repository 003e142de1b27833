package com.dalrovel.student.ui.policy

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 学段筛选：值按 stage 参数发给后端，空值表示全学段。 */
internal val POLICY_STAGES: List<Pair<String, String>> = listOf(
    "" to "全学段",
    "kg" to "幼儿园",
    "primary" to "小学·幼升小",
    "xiaoshengchu" to "小升初",
    "zhongkao" to "中考·初升高",
    "gaokao" to "高考",
    "graduate" to "考研·读博",
)

/** 主题筛选：值即主题名，按 topic 参数发给后端。 */
internal val POLICY_TOPICS: List<Pair<String, String>> = listOf(
    "招生录取" to "招生录取",
    "选科·考试科目" to "选科·考试科目",
    "批次线·控制线" to "批次线·控制线",
    "志愿填报" to "志愿填报",
    "计分·加分" to "计分·加分",
    "特殊类型招生" to "特殊类型招生",
    "其他" to "其他",
)

/** 政策页通用卡片。 */
@Composable
internal fun PolicyCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    LuxSurface(modifier, 16.dp, onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** 小标签：nav 为地区/年份，warn 为存疑。 */
@Composable
internal fun PolicyTag(text: String, nav: Boolean = false, warn: Boolean = false) {
    val color = if (warn) ZybColors.warning else if (nav) ZybColors.primary else ZybColors.textSecondary
    Text(text, Modifier.background(color.copy(alpha = 0.1f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp), color, fontSize = 11.sp)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PolicyScreen(
    api: ApiClient,
    onBack: () -> Unit,
    onOpenPolicy: (String) -> Unit,
    onOpenGuideArticle: (String) -> Unit,
    onGoStudyBoostEvaluation: () -> Unit,
    onOpenPolicyFaq: () -> Unit,
) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    LocalUiLocale.current
    fun tz(source: String) = L10n.tz(context, source)
    val scope = rememberCoroutineScope()
    val stage = remember { mutableStateOf("") }
    val province = remember { mutableStateOf("") }
    val topic = remember { mutableStateOf("") }
    val keyword = remember { mutableStateOf("") }
    val provinceMenu = remember { mutableStateOf(false) }
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val total = remember { mutableIntStateOf(0) }
    val page = remember { mutableIntStateOf(1) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val guides = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loadSeq = remember { mutableIntStateOf(0) }

    // Page 1 replaces the list, later pages are appended to it.
    suspend fun load(p: Int) {
        val seq = ++loadSeq.intValue
        loading.value = true
        error.value = null
        try {
            val data = api.policyList(stage.value, province.value, topic.value, keyword.value.trim(), p)
            if (seq != loadSeq.intValue) return
            val arr = data.optJSONArray("rows")
            val got = if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            rows.value = if (p == 1) got else rows.value + got
            total.intValue = data.optInt("total", rows.value.size)
            page.intValue = p
        } catch (e: Exception) {
            if (seq != loadSeq.intValue) return
            error.value = tz("政策加载失败，请稍后重试")
        }
        loading.value = false
    }
    val reload: () -> Unit = { scope.launch { load(1) } }

    LaunchedEffect(Unit) {
        load(1)
        guides.value = runCatching { api.guideList(null, null, null).take(3) }.getOrDefault(emptyList())
    }

    Box(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(tz("报考政策"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { PolicyScreenComposables.listBackIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(tz("官方文件整理，按学段和地区查看"), fontSize = 13.sp, color = ZybColors.textSecondary)
                PolicyCard(Modifier.fillMaxWidth(), onClick = onGoStudyBoostEvaluation) {
                    Text(tz("学科提分"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(tz("学科提分：录入成绩，生成每周学习计划"), color = ZybColors.textSecondary, fontSize = 13.sp)
                }
                PolicyCard(Modifier.fillMaxWidth(), onClick = onOpenPolicyFaq) {
                    Text(tz("志愿填报常见问题"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(tz("平行志愿、退档风险、专业调剂等志愿填报常见问题"), color = ZybColors.textSecondary, fontSize = 13.sp)
                }
                if (guides.value.isNotEmpty()) PolicyCard(Modifier.fillMaxWidth()) {
                    Text(tz("高考填报必读"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    guides.value.forEach { g ->
                        Text(str(g, "title"), Modifier.fillMaxWidth().clickable { onOpenGuideArticle(str(g, "id")) }.padding(vertical = 4.dp), ZybColors.primary, fontSize = 13.sp)
                    }
                }
                PolicyFilters(stage, province, topic, keyword, provinceMenu, reload)
                when {
                    error.value != null -> Text(error.value.orEmpty(), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    loading.value && rows.value.isEmpty() -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    rows.value.isEmpty() -> PolicyCard { Text(tz("暂无已审核的政策，敬请期待"), color = ZybColors.textMuted, fontSize = 13.sp) }
                    else -> rows.value.forEach { item ->
                        PolicyCard(Modifier.fillMaxWidth(), onClick = { onOpenPolicy(str(item, "docId", "id")) }) {
                            Text(str(item, "title"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                listOf(str(item, "province"), str(item, "topic")).filter { it.isNotBlank() }.forEach { PolicyTag(tz(it), nav = true) }
                                if (item.optBoolean("doubtful", false)) PolicyTag(tz("存疑"), warn = true)
                            }
                            str(item, "summary").takeIf { it.isNotBlank() }?.let { Text(it, color = ZybColors.textSecondary, fontSize = 13.sp, maxLines = 3) }
                            Text(str(item, "publishTime", "publishDate"), color = ZybColors.textMuted, fontSize = 12.sp)
                        }
                    }
                }
                if (rows.value.size < total.intValue && !loading.value) {
                    TextButton(onClick = { scope.launch { load(page.intValue + 1) } }, modifier = Modifier.fillMaxWidth()) { Text(tz("加载更多")) }
                }
                Text(tz("政策信息整理自官方网站，以教育考试院、教育局正式文件为准，不构成录取承诺。"), color = ZybColors.textMuted, fontSize = 11.sp)
            }
        }
    }
}
