/*
 * Builds the home screen's notice and promotion pieces: a one-line ticker that cycles through
 * notices flagged for scrolling, a detail dialog that marks a notice read and swaps in a fetched
 * body, a three-entry policy and guide card, and factory functions for localized promo items. A
 * tap on the ticker hands the notice shown at that moment to the caller through onOpen. The dialog
 * can open the notice's link in an external viewer through openNoticeLink. Every visible label is
 * passed through L10n.tz with the composable's Context.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.R
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import com.dalrovel.student.ui.theme.themedIcon
import kotlinx.coroutines.delay

/**
 * Sends an ACTION_VIEW intent for the link. NEW_TASK is added because the Context may not be an
 * Activity. runCatching absorbs any failure, such as no app being able to handle the URI, so the
 * call then does nothing instead of crashing.
 */
fun openNoticeLink(ctx: Context, link: String) {
    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** 顶部公告滚播条：轮播标记为滚动的公告，点击后交给 onOpen。 */
@Composable
fun HomeNoticeTicker(items: List<SiteNotice>, onOpen: (SiteNotice) -> Unit) {
    // Only notices with the ticker flag rotate. If none have it, nothing is emitted at all, not
    // even an empty bar.
    val tickers = items.filter { it.ticker }
    if (tickers.isEmpty()) return
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val shape = RoundedCornerShape(14.dp)
    // 轮播下标：按字数自适应每条停留时间（420ms/字 + 2.5s），读完再换下一条。
    val index = remember(tickers) { mutableStateOf(0) }
    // The modulo keeps the stored index inside the list if it is longer than the current list; for
    // example, index 4 with 3 tickers shows the second item.
    val current = tickers[index.value % tickers.size]
    // The whole row is the tap target, and it reports whichever notice is on screen when tapped.
    Row(
        modifier = Modifier.fillMaxWidth()
            .shadow(6.dp, shape, ambientColor = ZybColors.deepBlue.copy(alpha = 0.08f))
            .clip(shape)
            .background(Brush.horizontalGradient(listOf(palette.card, palette.cardAlt)))
            .border(1.dp, ZybColors.gold.copy(alpha = 0.35f), shape)
            .clickable { onOpen(current) }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Campaign, null, modifier = Modifier.size(18.dp), tint = ZybColors.primary)
        Spacer(Modifier.width(8.dp))
        // Title and summary are joined with a full-width space. A blank summary leaves just the
        // title.
        val ticker = current.title + if (current.summary.isBlank()) "" else "　" + current.summary
        // 单条跑马灯：长文本滚动一遍。
        Text(ticker, color = palette.textPrimary, fontSize = 13.sp, maxLines = 1,
            modifier = Modifier.weight(1f).basicMarquee(iterations = 1, initialDelayMillis = 1200, velocity = 28.dp))
        // Keyed on the current id and the list size, so each new item restarts the timer. With a
        // single ticker no timer runs and that item stays put.
        LaunchedEffect(current.id, tickers.size) {
            if (tickers.size > 1) {
                // The character count has a floor of 10. A 6-character title with no summary gives
                // 10 × 420 + 2500 = 6700 ms; an 8-character title plus a 20-character summary
                // gives 28 × 420 + 2500 = 14260 ms.
                delay((current.title.length + current.summary.length).coerceAtLeast(10) * 420L + 2500L)
                // Wraps from the last ticker back to the first. The resulting change in current.id
                // relaunches this effect for the next item.
                index.value = (index.value + 1) % tickers.size
            }
        }
        Spacer(Modifier.width(6.dp))
        Text(L10n.tz(context, "公告"), color = ZybColors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = palette.textMuted)
    }
}

/** 公告详情弹窗：标题 + 时间 + 正文（打开时拉取详情），有 link 则可打开外链。 */
@Composable
fun NoticeDialog(api: ApiClient, notice: SiteNotice, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // 正文默认用 summary，拉到详情后再替换。
    var body by remember(notice.id) { mutableStateOf(notice.summary) }
    // Runs once per notice id. The read mark is written before any fetch, so it happens even when
    // the key is blank or the request fails.
    LaunchedEffect(notice.id) {
        // 公告查看即标记已读。
        NoticeStore.markRead(context, listOf(notice.id))
        // A blank key means there is no detail to request, so the summary stays as the body.
        if (notice.key.isBlank()) return@LaunchedEffect
        // Any exception from the detail call becomes null, which leaves the summary in place. The
        // stage value from NoticeStore is sent along with the request.
        val obj = runCatching { api.siteContentDetail("notice", notice.key, NoticeStore.stage(context)) }.getOrNull()
        val fetched = obj?.optString("body")
        // optString yields an empty string when "body" is absent, so only a non-blank fetched body
        // replaces the summary.
        if (!fetched.isNullOrBlank()) body = fetched
    }
    // Copied into a local val so the null check in the buttons smart-casts it to a non-null String
    // for openNoticeLink.
    val link = notice.link
    // With a link, the confirm button closes the dialog and opens the link, and a separate close
    // button is added. Without a link, a single acknowledge button dismisses the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(notice.title, fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (notice.time.isNotBlank()) {
                    Text(notice.time, color = ZybColors.textSecondary, fontSize = 11.sp)
                    Spacer(Modifier.height(6.dp))
                }
                // If both the summary and the fetched body are blank, the title is repeated as the
                // body so the dialog is never empty.
                Text(body.ifBlank { notice.title }, fontSize = 14.sp, lineHeight = 22.sp)
            }
        },
        confirmButton = {
            if (link != null) {
                TextButton(onClick = { onDismiss(); openNoticeLink(context, link) }) { Text(L10n.tz(context, "查看详情")) }
            } else {
                TextButton(onClick = onDismiss) { Text(L10n.tz(context, "知道了")) }
            }
        },
        dismissButton = if (link != null) {
            { TextButton(onClick = onDismiss) { Text(L10n.tz(context, "关闭")) } }
        } else null
    )
}

/** 政策 · 攻略横排条：入口跳报考政策库 / 志愿攻略 / 升学工具箱。 */
@Composable
fun HomePolicyRow(onPolicyLib: () -> Unit, onGuideArticle: () -> Unit, onToolkit: () -> Unit) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    val cardShape = RoundedCornerShape(18.dp)
    // Each entry pairs an untranslated label, an icon resource and a callback. Labels are
    // localized at draw time, and icons go through themedIcon.
    val items = listOf(
        Triple("报考政策", R.drawable.ic_profile_articles, onPolicyLib),
        Triple("志愿攻略", R.drawable.ic_feat_school_path, onGuideArticle),
        Triple("升学工具箱", R.drawable.ic_profile_stage, onToolkit),
    )
    Column(
        modifier = Modifier.fillMaxWidth()
            .shadow(12.dp, cardShape, ambientColor = ZybColors.deepBlue.copy(alpha = 0.10f))
            .clip(cardShape)
            .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.92f), palette.card, palette.cardAlt)))
            .border(1.1.dp, Brush.linearGradient(listOf(Color.White, ZybColors.gold.copy(alpha = 0.5f), ZybColors.primary.copy(alpha = 0.20f))), cardShape)
            .padding(horizontal = 4.dp, vertical = 10.dp),
    ) {
        Row(Modifier.padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Small accent bar drawn with the accent brush, placed in front of the section title.
            Box(Modifier.width(3.dp).height(13.dp).clip(RoundedCornerShape(2.dp)).background(ZybColors.accentBrush))
            Spacer(Modifier.width(6.dp))
            Text(L10n.tz(context, "政策与攻略"), color = palette.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        // Each entry has weight 1f, so the three share the width equally whatever their label
        // length. A long label is cut to one line with an ellipsis.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            items.forEach { (label, iconRes, onClick) ->
                Column(
                    modifier = Modifier.weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onClick)
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(themedIcon(iconRes)), contentDescription = null,
                        modifier = Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        L10n.tz(context, label), color = palette.textPrimary, fontSize = 12.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * Builds the report promo item. All shown strings except the fixed brand text are localized once,
 * when the item is built, and onRecommend is passed through unchanged.
 */
fun homeBannerAItem(context: Context, onRecommend: () -> Unit) = HomePromoItem("ad-report", R.drawable.img_ad_home_report,
    "BrightPath", L10n.tz(context, "AI 志愿报告"), L10n.tz(context, "按分数、位次与兴趣生成冲稳保方案"), L10n.tz(context, "立即生成"), onRecommend)

/**
 * Returns two promo items, interest test and membership. Both reuse the same image resource and
 * each carries its own callback.
 */
fun homeBannerBItems(context: Context, onInterest: () -> Unit, onPayment: () -> Unit) = listOf(
    HomePromoItem("ad-interest", R.drawable.img_ad_home_interest, L10n.tz(context, "兴趣测评"),
        L10n.tz(context, "测一测你适合什么方向"), L10n.tz(context, "兴趣、性格与能力画像，推荐匹配专业"), L10n.tz(context, "免费测评"), onInterest),
    HomePromoItem("ad-member", R.drawable.img_ad_home_interest, L10n.tz(context, "会员"),
        L10n.tz(context, "开通会员，报告随心重写"), L10n.tz(context, "包月 / 包季 / 包年，解锁完整报告与更多 AI 次数"), L10n.tz(context, "去看看"), onPayment),
)

/**
 * Builds the policy promo item, which takes the same callback as the policy-library entry in
 * HomePolicyRow.
 */
fun homePolicyAdItem(context: Context, onPolicyLib: () -> Unit) = HomePromoItem("ad-policy", R.drawable.img_ad_home_guide2,
    L10n.tz(context, "报考政策"), L10n.tz(context, "官方政策 · 原文可查"), L10n.tz(context, "官方文件整理，按学段和地区查看"), L10n.tz(context, "去看看"), onPolicyLib)

/**
 * Builds the guide promo item, which takes the same callback as the guide entry in HomePolicyRow.
 */
fun homeGuideAdItem(context: Context, onGuideArticle: () -> Unit) = HomePromoItem("ad-guide", R.drawable.img_ad_home_guide,
    L10n.tz(context, "填报攻略 · 免费读"), L10n.tz(context, "志愿攻略"), L10n.tz(context, "批次规则、投档规则与填报技巧，一次看懂"), L10n.tz(context, "免费阅读"), onGuideArticle)
