/*
 * Loads a news feed from ApiClient and renders it in three Compose screens: a compact home-page
 * card, a full list with category chips, and a detail page for one article. loadNewsFeed turns the
 * raw JSON into NewsFeedData, which holds category names, per-category groups and a flat item
 * list, and turns any failure into an empty feed. HomeNewsRow and NewsListScreen share one
 * pattern: a LaunchedEffect fetches the feed and stores it in remembered state with the selected
 * category. On each recomposition they take rows from the matching group or, failing that, filter
 * the flat list. NewsTag and CategoryChips are shared building blocks, while NewsDetailScreen
 * loads its article by id on its own.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/** 升学资讯:拉取失败时返回空数据 */
suspend fun loadNewsFeed(
    api: ApiClient,
    stage: String,
    limit: Int,
    category: String? = null,
): NewsFeedData {
    // Everything inside runCatching, the request included, is handled alike: any exception yields
    // a feed with empty categories, groups and items, which both screens treat as nothing to show.
    return runCatching {
        val o = api.newsFeedRaw(stage, limit, category)
        // Category names come from objects in the "categories" array in response order. Entries
        // that are not objects, or whose name is blank, are skipped.
        val categories = ArrayList<String>()
        o.optJSONArray("categories")?.let { arr ->
            for (i in 0 until arr.length()) {
                val name = arr.optJSONObject(i)?.optString("name").orEmpty()
                if (name.isNotBlank()) categories.add(name)
            }
        }
        // LinkedHashMap keeps groups in response order, which also becomes the chip order when the
        // categories array is absent. A repeated category name replaces the earlier rows but keeps
        // its first position.
        val groups = LinkedHashMap<String, List<NewsItem>>()
        o.optJSONArray("groups")?.let { arr ->
            for (i in 0 until arr.length()) {
                val g = arr.optJSONObject(i) ?: continue
                val name = g.optString("category")
                val rows = g.optJSONArray("items")?.let { itemsArr ->
                    buildList {
                        for (j in 0 until itemsArr.length()) {
                            itemsArr.optJSONObject(j)?.let { NewsItem.parse(it) }?.let(::add)
                        }
                    }
                }.orEmpty()
                // A group is kept only with a non-blank category and at least one parsed item, so
                // any list stored in groups is non-empty.
                if (name.isNotBlank() && rows.isNotEmpty()) groups[name] = rows
            }
        }
        // The flat list is parsed separately from the groups, and nothing here removes items that
        // appear in both.
        val items = o.optJSONArray("items")?.let { arr ->
            buildList {
                for (j in 0 until arr.length()) {
                    arr.optJSONObject(j)?.let { NewsItem.parse(it) }?.let(::add)
                }
            }
        }.orEmpty()
        // Categories fall back in order: the explicit list, then group keys, then distinct item
        // categories. For example, with no categories or groups and items whose categories are
        // "政策", "" and "政策", the result is ["政策", "资讯"], because a blank category is listed as
        // "资讯".
        if (categories.isEmpty() && groups.isNotEmpty()) categories.addAll(groups.keys)
        if (categories.isEmpty() && items.isNotEmpty()) {
            categories.addAll(items.map { it.category.ifBlank { "资讯" } }.distinct())
        }
        NewsFeedData(categories, groups, items)
    }.getOrElse { NewsFeedData(emptyList(), emptyMap(), emptyList()) }
}

/** 升学资讯:只取平铺列表 */
suspend fun loadNews(api: ApiClient, stage: String, limit: Int): List<NewsItem> =
    loadNewsFeed(api, stage, limit).items

/**
 * The item's own category wins. Only a blank category falls back to a label chosen by type, and
 * any unrecognised type reads "公告".
 */
private fun typeLabel(item: NewsItem): String = item.category.ifBlank { when (item.type) {
    "policy" -> "政策"; "guide" -> "攻略"; "zixun" -> "资讯"; else -> "公告"
} }

/**
 * Draws a one-line pill colored by item type, with unknown types using gold and the fill using the
 * same color at 14% alpha. The text is typeLabel passed through L10n.tz.
 */
@Composable
internal fun NewsTag(item: NewsItem) {
    val ctx = LocalContext.current
    val c = when (item.type) {
        "policy" -> ZybColors.primary
        "guide" -> ZybColors.secondary
        "zixun" -> ZybColors.deepBlue
        else -> ZybColors.gold
    }
    Box(
        Modifier.clip(RoundedCornerShape(6.dp)).background(c.copy(alpha = 0.14f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) { Text(L10n.tz(ctx, typeLabel(item)), color = c, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
}

/**
 * Draws nothing for an empty list. Each chip reports its raw name through onSelect, the caller
 * owns the selection, and a chip is highlighted only when its name equals selected exactly.
 */
@Composable
private fun CategoryChips(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    if (categories.isEmpty()) return
    val ctx = LocalContext.current
    // horizontalScroll lets any number of chips run past the screen edge instead of wrapping.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        categories.forEach { name ->
            val sel = name == selected
            Text(
                L10n.tz(ctx, name),
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (sel) ZybColors.primary else ZybColors.primary.copy(alpha = 0.08f))
                    .clickable { onSelect(name) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (sel) Color.White else ZybColors.textSecondary,
                fontSize = 12.sp,
                fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}

/**
 * Requests at most 3 items and shows at most 3 rows of the selected category. Nothing is drawn
 * while loading, after a failure, or when the feed has neither items nor groups, so the home page
 * never shows a spinner for this card.
 */
@Composable
fun HomeNewsRow(api: ApiClient, onOpen: () -> Unit, onItem: (NewsItem) -> Unit) {
    val ctx = LocalContext.current
    val palette = LocalAppearancePalette.current
    var feed by remember { mutableStateOf<NewsFeedData?>(null) }
    var selectedCategory by remember { mutableStateOf("") }
    // Keyed on Unit, the fetch runs once each time this composable enters composition. The first
    // category becomes the initial selection, or "" when there are none.
    LaunchedEffect(Unit) {
        // A null stage from NoticeStore is sent as an empty string.
        val data = loadNewsFeed(api, NoticeStore.stage(ctx).orEmpty(), 3)
        feed = data
        selectedCategory = data.categories.firstOrNull().orEmpty()
    }
    val data = feed ?: return
    if (data.items.isEmpty() && data.groups.isEmpty()) return
    val categories = data.categories.ifEmpty { data.groups.keys.toList() }
    val selected = selectedCategory.ifBlank { categories.firstOrNull().orEmpty() }
    // The group for the selected category is used if one exists. Otherwise the code keeps flat
    // items whose category matches exactly, or all items when the selection is blank. For example,
    // selecting "攻略" with no "攻略" group shows the flat items whose category is "攻略".
    val previewItems = data.groups[selected]
        ?: data.items.filter { it.category == selected || selected.isBlank() }
    val shown = previewItems.take(3)
    // When categories exist but no rows match, the card still draws its header and chips so the
    // user can switch category.
    if (shown.isEmpty() && categories.isEmpty()) return
    val shape = RoundedCornerShape(18.dp)
    Column(
        Modifier.fillMaxWidth()
            .shadow(12.dp, shape, ambientColor = ZybColors.deepBlue.copy(alpha = 0.10f))
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.92f), palette.card, palette.cardAlt),
                ),
            )
            .border(
                1.1.dp,
                Brush.linearGradient(
                    listOf(
                        Color.White,
                        ZybColors.gold.copy(alpha = 0.50f),
                        ZybColors.primary.copy(alpha = 0.20f),
                    ),
                ),
                shape,
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        // Only this header row calls onOpen. The item rows below call onItem instead.
        Row(
            Modifier.fillMaxWidth().clickable { onOpen() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.width(3.dp).height(13.dp).clip(RoundedCornerShape(2.dp))
                    .background(ZybColors.accentBrush),
            )
            Spacer(Modifier.width(6.dp))
            Text(L10n.tz(ctx, "升学资讯"), color = palette.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(L10n.tz(ctx, "更多"), color = palette.textMuted, fontSize = 12.sp)
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(16.dp), tint = palette.textMuted)
        }
        // At most 8 chips are shown here. Choosing one only updates local state, and the card
        // re-picks its rows on recomposition without fetching again.
        CategoryChips(categories.take(8), selected) { selectedCategory = it }
        shown.forEach { item ->
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onItem(item) }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NewsTag(item)
                Spacer(Modifier.width(8.dp))
                Text(item.title, fontSize = 13.sp, color = palette.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                if (item.time.isNotBlank()) {
                    Spacer(Modifier.width(8.dp))
                    // Drops the first five characters of time, so a value that starts with a
                    // four-digit year and a separator is shown from the month onward.
                    Text(item.time.drop(5), fontSize = 11.sp, color = palette.textMuted)
                }
            }
        }
    }
}

/** 全部资讯:分类筛选 + 列表 */
@Composable
fun NewsListScreen(api: ApiClient, onBack: () -> Unit, onItem: (NewsItem) -> Unit) {
    val ctx = LocalContext.current
    val palette = LocalAppearancePalette.current
    var feed by remember { mutableStateOf<NewsFeedData?>(null) }
    var selectedCategory by remember { mutableStateOf("") }
    // Uses the same once-per-entry fetch as HomeNewsRow, but with a limit of 12. feed stays null
    // until the call returns, which keeps the spinner below on screen.
    LaunchedEffect(Unit) {
        val data = loadNewsFeed(api, NoticeStore.stage(ctx).orEmpty(), 12)
        feed = data
        selectedCategory = data.categories.firstOrNull().orEmpty()
    }
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = palette.textPrimary)
            }
            Text(L10n.tz(ctx, "升学资讯"), color = palette.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        val data = feed
        if (data == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (data.items.isEmpty() && data.groups.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(L10n.tz(ctx, "暂无资讯"), color = palette.textMuted) }
        } else {
            val categories = data.categories.ifEmpty { data.groups.keys.toList() }
            val selected = selectedCategory.ifBlank { categories.firstOrNull().orEmpty() }
            // Uses the same row selection as HomeNewsRow, but with no row cap and with every
            // category shown as a chip.
            val list = data.groups[selected]
                ?: data.items.filter { it.category == selected || selected.isBlank() }
            CategoryChips(categories, selected) { selectedCategory = it }
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keys join type and id, so each item in the shown list must produce a distinct
                // key, because LazyColumn does not accept duplicate keys.
                items(list, key = { it.type + it.id }) { item ->
                    Column(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(palette.card)
                            .clickable { onItem(item) }
                            .padding(12.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            NewsTag(item)
                            if (item.time.isNotBlank()) {
                                Spacer(Modifier.width(8.dp))
                                // The full time string is shown here, unlike the trimmed one on
                                // the home card.
                                Text(item.time, fontSize = 11.sp, color = palette.textMuted)
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(item.title, color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

@Composable
fun NewsDetailScreen(api: ApiClient, newsId: String, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val palette = LocalAppearancePalette.current
    var title by remember { mutableStateOf("") }
    var meta by remember { mutableStateOf("") }
    var body by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Keyed on newsId, the load starts again when a different article is requested, with the
    // spinner up until it ends.
    LaunchedEffect(newsId) {
        loading = true
        // A failed request is swallowed and leaves title and body unchanged. With their initial
        // empty values, the screen then shows the empty message.
        runCatching {
            val o = api.newsDetail(newsId)
            title = o.optString("title")
            val cat = o.optString("category")
            val source = o.optString("source")
            val date = o.optString("publishedAt")
            // Joins the non-blank parts with " · ", using only the first 10 characters of
            // publishedAt. For example, a blank source gives "category · date".
            meta = listOf(cat, source, date.take(10)).filter { it.isNotBlank() }.joinToString(" · ")
            // `content` 为空才回落 summary
            val c = o.optString("content")
            body = c.ifBlank { o.optString("summary") }
        }
        // Runs whether or not the request failed, so the spinner does not stay up after an error.
        loading = false
    }
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = palette.textPrimary)
            }
            Text(L10n.tz(ctx, "资讯详情"), color = palette.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // The empty state appears only when both title and body are blank. A title alone still
            // renders the article layout.
            title.isBlank() && body.isNullOrBlank() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(L10n.tz(ctx, "暂无资讯"), color = palette.textMuted) }
            else -> LazyColumn(contentPadding = PaddingValues(16.dp)) {
                item {
                    Column {
                        Text(title, color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        if (meta.isNotBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text(meta, color = palette.textMuted, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(16.dp))
                        // A null body is drawn as empty text.
                        Text(body.orEmpty(), color = palette.textPrimary, fontSize = 15.sp, lineHeight = 24.sp)
                    }
                }
            }
        }
    }
}
