/*
 * Shows the notice list page. Notices load once from NoticeStore into state; until they arrive a
 * spinner shows, then either an empty message or a lazy list of cards. Tapping a card puts that
 * notice into open state, which shows NoticeDialog over the page, and closing it clears that
 * state. Read status is not held in Compose state but queried from NoticeStore for each card, so
 * readCount is bumped after any change to force the list to rebuild and query it again.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/** “消息通知”独立页：列出全部公告；点击打开详情，支持全部已读，
 *  未读项显示小圆点并加粗标题。 */
@Composable
fun NoticeListScreen(api: ApiClient, onBack: () -> Unit) {
    // Null means the load has not finished yet; an empty list means it finished with nothing to
    // show.
    var list by remember { mutableStateOf<List<SiteNotice>?>(null) }
    var open by remember { mutableStateOf<SiteNotice?>(null) }
    // Bumped after the dialog closes or after mark-all-read. Because it feeds the item keys, each
    // change gives every card a new key and makes its read state be fetched again.
    var readCount by remember { mutableStateOf(0) } // 状态变化触发刷新
    val context = LocalContext.current
    val appearance = LocalAppearancePalette.current

    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { list = NoticeStore.load(api, context) }

    // While a notice is open the dialog is composed; its dismiss callback both closes it and bumps
    // readCount so the list reflects any read change made while it was open.
    open?.let { n ->
        NoticeDialog(api, n) { open = null; readCount++ }
    }

    // Copied into a local val because a delegated var cannot be smart-cast; the null and empty
    // checks below rely on this snapshot.
    val notices = list
    Column(
        Modifier
            .fillMaxSize()
            .background(appearance.pageBrush),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = appearance.textPrimary)
            }
            Text(
                L10n.tz(context, "消息通知"),
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                color = appearance.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // The button only appears once at least one notice has loaded.
            if (!notices.isNullOrEmpty()) {
                TextButton(onClick = {
                    NoticeStore.markRead(context, notices.map { it.id })
                    readCount++
                }) { Text(L10n.tz(context, "全部已读"), fontSize = 13.sp) }
            }
        }

        when {
            // The null check must come before isEmpty, which needs a non-null list.
            notices == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            notices.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(L10n.tz(context, "暂无通知"), color = appearance.textMuted)
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Mixing readCount into the key makes keys differ after each read-state change, so
                // cards are recreated instead of reused with a stale read flag.
                items(notices, key = { it.id + readCount }) { n ->
                    val read = NoticeStore.isRead(context, n.id)
                    val cardShape = RoundedCornerShape(16.dp)
                    val cardBg = Modifier
                        .fillMaxWidth()
                        .clip(cardShape)
                        .background(Brush.linearGradient(listOf(appearance.card, appearance.cardAlt)))
                        .border(1.dp, ZybColors.gold.copy(alpha = 0.30f), cardShape)
                        .clickable { open = n }
                        .padding(14.dp)
                    // The dot below stays 8dp even when read, just drawn transparent, so titles in
                    // read and unread cards line up.
                    Row(cardBg, verticalAlignment = Alignment.Top) {
                        // 未读小圆点
                        Box(
                            Modifier
                                .padding(top = 6.dp)
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(if (read) Color.Transparent else Color(0xFFEF4444)),
                        )
                        Spacer(Modifier.width(8.dp))
                        // Weight 1 lets the text column take all width left after the dot and
                        // spacer.
                        Column(Modifier.weight(1f)) {
                            Text(
                                n.title,
                                color = appearance.textPrimary,
                                fontWeight = if (read) FontWeight.Medium else FontWeight.Bold,
                                fontSize = 15.sp,
                            )
                            // A blank summary skips its Text entirely, so no empty padded gap is
                            // left; the time below follows the same rule.
                            if (n.summary.isNotBlank()) {
                                Text(
                                    n.summary,
                                    color = appearance.textMuted,
                                    fontSize = 13.sp,
                                    maxLines = 2,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                            }
                            if (n.time.isNotBlank()) {
                                Text(
                                    n.time,
                                    color = appearance.textMuted,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 6.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
