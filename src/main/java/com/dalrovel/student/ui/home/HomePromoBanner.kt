/*
 * Builds the home screen's promotional carousel. A sizing function picks the banner height from
 * the available width, and a composable pages through HomePromoItem entries, with timed
 * auto-rotation and page dots. Two factory functions build default item lists from localized
 * strings and caller callbacks. The rotation coroutine and the dot row read the same pager state,
 * so a manual swipe moves the dots and sets the page the next auto step starts from.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.R
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/** 手机定高 156dp；平板（≥600dp）按 16:9 视口高度自适应 */
fun adaptiveBannerHeight(maxWidth: Dp, phoneHeight: Dp = 156.dp): Dp =
  if (maxWidth >= 600.dp) {
    (maxWidth * 9f / 16f).coerceIn(200.dp, 340.dp)
  } else {
    // Narrow screens ignore width and use the caller's height, which overrides the 156dp default.
    // On the tablet branch, 800dp wide gives 450dp, clamped to 340dp; 600dp wide gives 337.5dp.
    phoneHeight
  }

/** 首页风格大图活动横幅（自带轮播 + 指示点） */
@Composable
fun HomePromoBannerCarousel(
  items: List<HomePromoItem>,
  height: Dp = 148.dp,
  intervalMs: Long = 4000L,
) {
  // An empty list returns before any pager state is remembered, so nothing is drawn.
  if (items.isEmpty()) return
  // The page count is read through a lambda, so it follows the current list size.
  val pagerState = rememberPagerState(pageCount = { items.size })

  // Keyed on the item count, so the timer restarts only when the count changes, not when items are
  // swapped at the same size.
  LaunchedEffect(items.size) {
    if (items.size <= 1) return@LaunchedEffect
    while (true) {
      delay(intervalMs)
      // The current page is read after the delay, so rotation continues from wherever a swipe left
      // it; with 3 items, page 2 wraps to (2+1)%3 = 0.
      val next = (pagerState.currentPage + 1) % items.size
      try {
        pagerState.animateScrollToPage(next)
      } catch (e: CancellationException) {
        // A user drag interrupts the animation; keep rotating unless this effect itself ended.
        ensureActive()
      }
    }
  }

  BoxWithConstraints(Modifier.fillMaxWidth()) {
    val bh = adaptiveBannerHeight(maxWidth, height)
    // At 148dp tall, a 400dp-wide phone gives about 2.70 (centered) and 420dp gives about 2.84
    // (end-aligned); tablets clamped at 340dp pass 2.8 only above 952dp wide.
    val wide = maxWidth / bh > 2.8f
    val imgAlign = if (wide) Alignment.CenterEnd else Alignment.Center
    // The shadow is applied before the clip so it draws outside the rounded corners; the clip
    // keeps the sliding pages inside them.
    Box(
      Modifier
        .fillMaxWidth()
        .height(bh)
        .shadow(14.dp, RoundedCornerShape(20.dp), ambientColor = Color.Black.copy(alpha = 0.12f))
        .clip(RoundedCornerShape(20.dp)),
    ) {
      HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val item = items[page]
        // The whole page is the tap target for the item's action.
        Box(
          Modifier
            .fillMaxSize()
            .clickable(onClick = item.action),
        ) {
          Image(
            painter = painterResource(item.imageRes),
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(),
            alignment = imgAlign, // 宽屏手机优先保留图片主体；平板正常居中
            contentScale = ContentScale.Crop,
          )
          // Drawn after the image and sized by matchParentSize, this fades from near-opaque white
          // on the left to transparent, keeping the left-side text readable without changing the
          // box size.
          Box(
            Modifier
              .matchParentSize()
              .background(
                Brush.horizontalGradient(
                  listOf(
                    Color(0xF2FFFFFF),
                    Color(0xB3F0F7FF),
                    Color(0x00FFFFFF),
                  ),
                ),
              ),
          )
          // The 48dp end padding keeps the text out of the right part of the image.
          Column(
            Modifier
              .align(Alignment.CenterStart)
              .padding(start = 16.dp, end = 48.dp),
          ) {
            Text(
              item.badge,
              color = ZybColors.primary,
              fontSize = 10.sp,
              fontWeight = FontWeight.Bold,
              letterSpacing = 0.6.sp,
            )
            Text(
              item.title,
              color = ZybColors.deepBlue,
              fontSize = 17.sp,
              fontWeight = FontWeight.Black,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
            )
            Text(
              item.subtitle,
              color = ZybColors.textSecondary,
              fontSize = 12.sp,
              fontWeight = FontWeight.Medium,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
            )
            // The outer top padding sits outside the pill background; the inner padding spaces the
            // label within it.
            Text(
              item.cta,
              modifier = Modifier
                .padding(top = 2.dp)
                .background(ZybColors.primary, RoundedCornerShape(50))
                .padding(horizontal = 10.dp, vertical = 5.dp),
              color = Color.White,
              fontSize = 11.sp,
              fontWeight = FontWeight.Bold,
            )
          }
        }
      }

      // Dots appear only when there is more than one item, the same condition that enables
      // rotation.
      if (items.size > 1) {
        Row(
          Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 10.dp),
          horizontalArrangement = Arrangement.spacedBy(6.dp),
          verticalAlignment = Alignment.Top,
        ) {
          // The current page's dot is 16dp wide and nearly opaque; the others are 6dp circles at
          // 30% alpha.
          items.indices.forEach { i ->
            Box(
              Modifier
                .height(6.dp)
                .width(if (i == pagerState.currentPage) 16.dp else 6.dp)
                .clip(RoundedCornerShape(50))
                .background(
                  ZybColors.primary.copy(alpha = if (i == pagerState.currentPage) 0.9f else 0.3f),
                ),
            )
          }
        }
      }
    }
  }
}

/** 模块间通栏：推荐 → 缴费 */
fun defaultHomeMidAdItems(
  context: Context,
  onRecommend: () -> Unit,
  onPayment: () -> Unit,
): List<HomePromoItem> {
  // Forwards format arguments to L10n.t; the payment subtitle below fills its placeholders with
  // "9.9" and "39".
  fun t(key: String, vararg args: Any): String = L10n.t(context, key, *args)
  // List order is pager order; the first argument of each item is its string id.
  return listOf(
    HomePromoItem(
      "ad-recommend",
      R.drawable.img_ad_mid_recommend,
      t("badge_hot"),
      t("promo_report_title"),
      t("feat_gaokao_sub"),
      t("rec_gen"),
      onRecommend
    ),
    HomePromoItem(
      "ad-report",
      R.drawable.img_ad_mid_report,
      t("badge_unlock",),
      t("pay_title",),
      t("feat_payment_sub", "9.9", "39"),
      t("promo_unlock_cta"),
      onPayment
    ),
  )
}

/** 默认活动内容（应用内资源） */
fun defaultHomePromoItems(
  context: Context,
  onAi: () -> Unit,
  onInterest: () -> Unit,
  onRecommend: () -> Unit,
): List<HomePromoItem> {
  // Same lookup as above, without format arguments.
  fun t(key: String): String = L10n.t(context, key)
  return listOf(
    HomePromoItem(
      "promo-interest",
      R.drawable.img_promo_interest,
      t("badge_ai"),
      t("home_interest_title"),
      t("home_primary_interest",),
      t("promo_quiz_cta"),
      onInterest,
    ),
    HomePromoItem(
      "promo-gaokao",
      R.drawable.img_promo_gaokao,
      t("badge_hot"),
      t("promo_coach_title"),
      t("feat_gaokao_sub"),
      t("rec_gen"),
      onRecommend,
    ),
  )
}
