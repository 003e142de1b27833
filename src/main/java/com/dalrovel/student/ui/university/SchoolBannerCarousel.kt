/*
 * Draws a fixed-height, rounded banner that pages horizontally through images, with a dark scrim,
 * a title block, optional tags, page dots and an optional "highlighted" styling. The image list is
 * first cleaned into pages. The page count then drives the pager, the autoplay loop, the dots and
 * the extra bottom padding. A timed effect advances the pager and wraps back to the first page.
 * The layers stack in order inside one Box: images, scrim, badge, text column, dots, then the
 * caller's overlay on top.
 */
package com.dalrovel.student.ui.university

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Single gold accent shared by the border gradient, corner badge, tier tags, underline bar and
 * active dot, so changing it restyles all of them together.
 */
private val BannerGold = ZybColors.gold

/**
 * Entries in urls of type Int are passed straight to Coil as the image model, and String entries
 * are loaded as image data; entries of any other type are dropped when pages are built.
 */
@Composable
fun SchoolBannerCarousel(
    urls: List<Any>,
    title: String,
    subtitle: String = "",
    tags: List<String> = emptyList(),
    height: Dp = 220.dp,
    autoPlay: Boolean = true,
    intervalMs: Long = 3500,
    /** 使用更强的标题与渐变 */
    highlighted: Boolean = false,
    /** 图片加载失败或无可用页面时的本地兜底 */
    @DrawableRes fallbackRes: Int? = null,
    overlay: @Composable BoxScope.() -> Unit = {},
) {
    // Needed both to build Coil image requests and to look up the badge text.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keeps Int entries and non-blank strings. If none remain, the carousel still has exactly one
    // page: the fallback resource, or a blank string when there is none. Example: urls ["",
    // "a.jpg", 7] gives pages ["a.jpg", 7], while urls [""] with no fallback gives [""].
    val pages: List<Any> = remember(urls, fallbackRes) {
        urls.filter { it is Int || (it is String && it.isNotBlank()) }
            .ifEmpty { listOf(fallbackRes ?: "") }
    }
    // The count is read through a lambda, so the pager follows pages whenever the remembered list
    // is rebuilt.
    val pager = rememberPagerState(pageCount = { pages.size })

    // Keyed on page count and autoPlay, so the loop restarts when either of them changes.
    LaunchedEffect(pages.size, autoPlay) {
        // A single page never rotates, and turning autoplay off ends the loop.
        if (!autoPlay || pages.size <= 1) return@LaunchedEffect
        while (true) {
            delay(intervalMs)
            // Wraps around: with 3 pages, from page 2 the next target is (2+1)%3 = 0.
            val next = (pager.currentPage + 1) % pages.size
            try {
                pager.animateScrollToPage(next)
            } catch (e: CancellationException) {
                // A user drag interrupts the animation; keep rotating unless this effect itself ended.
                ensureActive()
            }
        }
    }

    // One shape is shared by shadow, clip and border so their corners match.
    val shape = RoundedCornerShape(if (highlighted) 22.dp else 20.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .let {
                // The shadow comes before the clip, so it is drawn outside the rounded bounds
                // instead of being cut away.
                if (highlighted) {
                    it.shadow(16.dp, shape, ambientColor = ZybColors.deepBlue.copy(alpha = 0.28f))
                } else {
                    it
                }
            }
            .clip(shape)
            .let { base ->
                if (highlighted) {
                    // The border is applied after clipping, so it draws over the clipped content
                    // along the same rounded edge.
                    base.border(
                        1.2.dp,
                        Brush.linearGradient(
                            listOf(
                                Color.White.copy(alpha = 0.55f),
                                BannerGold.copy(alpha = 0.45f),
                                ZybColors.secondary.copy(alpha = 0.25f),
                            ),
                        ),
                        shape,
                    )
                } else {
                    base
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Each page first paints a fixed gradient. It shows while images load, after a failed load
        // with no fallback, and behind a blank placeholder page.
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF0B3D4A),
                                Color(0xFF1E3A8A),
                                Color(0xFF0D9488),
                            ),
                        ),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // Only Int and String values can reach here, because pages was filtered to those
                // types.
                when (val slide = pages[page]) {
                    is Int -> AsyncImage(
                        model = slide,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.Center,
                    )
                    is String -> {
                        // A blank string reaches this branch only as the placeholder page when no
                        // fallbackRes exists, and nothing is drawn over the gradient then.
                        if (slide.isNotBlank()) {
                            // When fallbackRes is set it serves as both the error image and the
                            // fallback drawable; without it, a failed load leaves the gradient
                            // showing.
                            val req = ImageRequest.Builder(context).data(slide).crossfade(true)
                                .apply {
                                    fallbackRes?.let {
                                        error(it)
                                        fallback(it)
                                    }
                                }
                                .build()
                            AsyncImage(
                                model = req,
                                contentDescription = title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                                alignment = Alignment.Center,
                            )
                        }
                    }
                }
            }
        }
        // The scrim darkens the top slightly and the bottom more, behind the title text;
        // highlighted banners use the stronger 0.72 bottom alpha.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.08f),
                            Color.Transparent,
                            Color.Black.copy(alpha = if (highlighted) 0.72f else 0.58f),
                        ),
                    ),
                ),
        )
        // 右上角「校园」标签
        if (highlighted) {
            // Drawn after the scrim, so the badge sits above it rather than being darkened.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .background(Color.Black.copy(alpha = 0.28f), RoundedCornerShape(50))
                    .border(1.dp, BannerGold.copy(alpha = 0.45f), RoundedCornerShape(50))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Text(
                    L10n.tz(context, "校园"),
                    color = BannerGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.2.sp,
                )
            }
        }
        // Bottom padding grows from 16dp to 28dp when dots are shown. This keeps the text clear of
        // the 6dp-high dot row placed 10dp from the bottom.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = if (pages.size > 1) 28.dp else 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            if (tags.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Blank tags are skipped here, and each remaining tag becomes a one-line pill.
                    tags.filter { it.isNotBlank() }.forEach { tag ->
                        val isTier = tag.contains("985") || tag.contains("211") || tag.contains("双一流")
                        Text(
                            tag,
                            modifier = Modifier
                                .background(
                                    (if (isTier) BannerGold else Color.White).copy(alpha = 0.92f),
                                    RoundedCornerShape(50),
                                )
                                .padding(horizontal = 9.dp, vertical = 3.dp),
                            color = if (isTier) Color(0xFF7A5A1E) else Color(0xFF0F766E),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                }
            }
            // The title wraps to at most two lines and is ellipsized beyond that; highlighted mode
            // raises font size and line height together.
            Text(
                title,
                color = Color.White,
                fontSize = if (highlighted) 24.sp else 22.sp,
                fontWeight = FontWeight.Black,
                lineHeight = (if (highlighted) 30 else 28).sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A short gold-to-secondary bar under the text, drawn only in highlighted mode.
            if (highlighted) {
                Box(
                    Modifier
                        .width(42.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            Brush.horizontalGradient(listOf(BannerGold, ZybColors.secondary)),
                        ),
                )
            }
        }
        // Dots appear only when there is more than one page, the same condition that allows
        // autoplay.
        if (pages.size > 1) {
            Row(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(pages.size) { idx ->
                    val active = idx == pager.currentPage
                    Box(
                        Modifier
                            .height(6.dp)
                            .width(if (active) 16.dp else 6.dp)
                            .clip(CircleShape)
                            .background(
                                if (active) {
                                    if (highlighted) BannerGold else Color.White.copy(alpha = 0.95f)
                                } else {
                                    Color.White.copy(alpha = 0.45f)
                                },
                            ),
                    )
                }
            }
        }
        // Called last inside the outer Box, so caller content draws above every other layer and
        // can use BoxScope alignment.
        overlay()
    }
}
