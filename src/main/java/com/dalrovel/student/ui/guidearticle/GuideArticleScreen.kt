/*
 * Shows a filterable list of guide articles. Category, province and keyword live as remembered
 * states in the screen and are passed by reference, along with the loading, error and result
 * states, to the helper composables and to fetchGuideArticles, which reloads the list. The first
 * composition loads categories and then the list, and the province menu and search icon reload
 * with the current filters. Rendering picks between error text, a spinner, an empty note and
 * tappable cards, and a tap hands the article id to onGoDetail.
 */
package com.dalrovel.student.ui.guidearticle

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.dalrovel.student.ui.toolkit.PROVINCES
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 按当前分类、省份、关键词重新拉取攻略列表；失败时清空列表并给出提示。 */
internal suspend fun fetchGuideArticles(
    api: ApiClient,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    category: MutableState<String>,
    province: MutableState<String>,
    keyword: MutableState<String>,
    items: MutableState<List<JSONObject>>,
) {
    // The error is cleared before the request so an old failure does not hide the new result. The
    // old items stay until the call returns, which lets the screen keep showing them during a
    // reload.
    loading.value = true
    errorText.value = ""
    try {
        // Only the keyword is trimmed. An empty province string is passed unchanged, which is the
        // value the province menu uses for all provinces.
        items.value = api.guideList(category.value, province.value, keyword.value.trim())
    } catch (e: Exception) {
        items.value = emptyList()
        // The Chinese source text is stored, not a translated one; the screen passes it through
        // L10n.tz when it draws the error.
        errorText.value = "攻略加载失败，请稍后重试"
    }
    // Runs after success and after a caught failure, so the spinner condition is cleared in both
    // cases.
    loading.value = false
}

@Composable
internal fun allChipLabel(context: Context) = Text(L10n.tz(context, "全部"))

@Composable
internal fun categoryChipLabel(cat: JSONObject, context: Context) = Text(L10n.tz(context, str(cat, "name", "code")))

@Composable
internal fun provinceButtonLabel(province: MutableState<String>, context: Context) =
    Text(province.value.ifEmpty { L10n.tz(context, "全部省份") })

/** 省份菜单：首项为全部省份（空值），选中后关闭菜单并重新拉取。 */
@Composable
internal fun provinceMenuItems(
    scope: CoroutineScope,
    api: ApiClient,
    context: Context,
    provinceMenu: MutableState<Boolean>,
    province: MutableState<String>,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    category: MutableState<String>,
    keyword: MutableState<String>,
    items: MutableState<List<JSONObject>>,
) {
    (listOf("" to L10n.tz(context, "全部省份")) + PROVINCES.map { it to it }).forEach { (value, label) ->
        DropdownMenuItem(text = { Text(label) }, onClick = {
            provinceMenu.value = false
            province.value = value
            scope.launch { fetchGuideArticles(api, loading, errorText, category, province, keyword, items) }
        })
    }
}

@Composable
internal fun keywordPlaceholder(context: Context) = Text(L10n.tz(context, "搜索攻略"))

@Composable
internal fun keywordSearchIcon(
    scope: CoroutineScope,
    api: ApiClient,
    context: Context,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    category: MutableState<String>,
    province: MutableState<String>,
    keyword: MutableState<String>,
    items: MutableState<List<JSONObject>>,
) {
    // Reloads with whatever the keyword state holds at the moment of the tap, together with the
    // current category and province.
    IconButton(onClick = { scope.launch { fetchGuideArticles(api, loading, errorText, category, province, keyword, items) } }) {
        Icon(Icons.Default.Search, contentDescription = L10n.tz(context, "搜索攻略"))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideArticleScreen(api: ApiClient, onBack: () -> Unit, onGoDetail: (String) -> Unit) {
    val context = LocalContext.current
    // Read so the screen recomposes when the UI locale changes.
    LocalUiLocale.current
    val scope = rememberCoroutineScope()
    val category = remember { mutableStateOf("") }
    val province = remember { mutableStateOf("") }
    val keyword = remember { mutableStateOf("") }
    // Starts true so the first frame shows the spinner rather than the empty-list note before the
    // first fetch runs.
    val loading = remember { mutableStateOf(true) }
    val errorText = remember { mutableStateOf("") }
    val items = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val categories = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val provinceMenu = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // Categories load first, and a failure gives an empty list with no message. The article
        // request only starts after this call returns or fails.
        categories.value = runCatching { api.guideCategories() }.getOrDefault(emptyList())
        fetchGuideArticles(api, loading, errorText, category, province, keyword, items)
    }

    Box(Modifier.fillMaxSize().background(LocalAppearancePalette.current.pageBrush)) {
        Column(Modifier.fillMaxSize()) {
            TopAppBar(
                title = { Text(L10n.tz(context, "志愿攻略"), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { backArrowIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).tabBarScrollClearance(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(L10n.tz(context, "填报规则、选科选专业、体检标准与各省滑档案例"), fontSize = 13.sp, color = ZybColors.textSecondary)
                // The bar gets the same state objects, so any change it makes is what
                // fetchGuideArticles and the list below read.
                GuideArticleFilterBar(scope, api, category, loading, errorText, province, keyword, items, context, categories, provinceMenu).Content()
                when {
                    // An error hides any list. The text goes through L10n.tz because
                    // fetchGuideArticles stores the Chinese source.
                    errorText.value.isNotBlank() -> Text(L10n.tz(context, errorText.value), color = ZybColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // The spinner only replaces an empty list; during a reload with existing
                    // items, the old cards stay visible.
                    loading.value && items.value.isEmpty() -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    // Reached when loading has ended with no items and no error, for example when
                    // a filter matches nothing.
                    items.value.isEmpty() -> Text(L10n.tz(context, "暂无相关攻略"), color = ZybColors.textMuted, fontSize = 13.sp)
                    else -> items.value.forEach { item ->
                        LuxSurface(Modifier.fillMaxWidth(), 16.dp, onClick = { onGoDetail(str(item, "id")) }) {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text(str(item, "title"), color = ZybColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                Text(listOf(str(item, "category"), str(item, "province")).filter { it.isNotBlank() }.joinToString(" · ") { L10n.tz(context, it) }, color = ZybColors.primary, fontSize = 12.sp)
                                // A blank summary adds no text row at all, and a longer one is cut
                                // to two lines.
                                str(item, "summary").takeIf { it.isNotBlank() }?.let { Text(it, color = ZybColors.textSecondary, fontSize = 13.sp, maxLines = 2) }
                            }
                        }
                    }
                }
                // Shown under every state, including the error text and the spinner.
                Text(L10n.tz(context, "内容整理自公开资料，仅供参考，请以当年官方招生政策为准。"), color = ZybColors.textMuted, fontSize = 11.sp)
            }
        }
    }
}
