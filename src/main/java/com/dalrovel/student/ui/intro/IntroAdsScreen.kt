/*
 * Shows a full-screen, swipeable intro carousel of five promotional slides and calls onFinished
 * when the user leaves it. The screen size picks a layout form, and that form drives every later
 * choice: which image each slide uses, how it is scaled, which scrim is drawn and where the text
 * block sits. One pager state is shared by the auto-advance effect, the pager, the progress dots
 * and the Next button, so all of them follow the same current page. The carousel stops advancing
 * by itself on the last slide, and only the Start button there or the Skip button ends the screen.
 */
package com.dalrovel.student.ui.intro

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.R
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 启动宣传页的版本号。 */
const val INTRO_ADS_VERSION = 5

/**
 * The list order is the page order, and its size sets the page count and the number of dots. Each
 * slide carries one image per form plus two text keys that are resolved through L10n.t when drawn.
 */
val IntroAdSlides = listOf(
    IntroAdSlide(
        phoneRes = R.drawable.img_splash_01_brand,
        foldRes = R.drawable.img_splash_01_brand_fold,
        padRes = R.drawable.img_splash_01_brand_pad,
        titleKey = "intro_ad_1_title",
        subtitleKey = "intro_ad_1_sub"
    ),
    IntroAdSlide(
        phoneRes = R.drawable.img_splash_02_gaokao,
        foldRes = R.drawable.img_splash_02_gaokao_fold,
        padRes = R.drawable.img_splash_02_gaokao_pad,
        titleKey = "intro_ad_2_title",
        subtitleKey = "intro_ad_2_sub"
    ),
    IntroAdSlide(
        phoneRes = R.drawable.img_splash_03_catalog,
        foldRes = R.drawable.img_splash_03_catalog_fold,
        padRes = R.drawable.img_splash_03_catalog_pad,
        titleKey = "intro_ad_3_title",
        subtitleKey = "intro_ad_3_sub"
    ),
    IntroAdSlide(
        phoneRes = R.drawable.img_splash_04_ai,
        foldRes = R.drawable.img_splash_04_ai_fold,
        padRes = R.drawable.img_splash_04_ai_pad,
        titleKey = "intro_ad_4_title",
        subtitleKey = "intro_ad_4_sub"
    ),
    IntroAdSlide(
        phoneRes = R.drawable.img_splash_05_talent,
        foldRes = R.drawable.img_splash_05_talent_fold,
        padRes = R.drawable.img_splash_05_talent_pad,
        titleKey = "intro_ad_5_title",
        subtitleKey = "intro_ad_5_sub"
    )
)

/**
 * 按当前屏宽高（dp）判定形态，适配各机型与折叠屏：
 * - 短边 ≥ 600dp 且横向偏宽 → [IntroAdForm.Fold]（折叠展开/平板横屏）
 * - 短边 ≥ 600dp → [IntroAdForm.Pad]（竖屏平板）
 * - 短边 < 600dp 但宽高比 ≥ 0.78（接近方形） → [IntroAdForm.Fold]
 * - 其余 → [IntroAdForm.Phone]
 */
fun resolveIntroForm(configuration: Configuration): IntroAdForm {
    // Clamping to at least 1 keeps the ratio below from ever dividing by zero.
    val w = configuration.screenWidthDp.coerceAtLeast(1)
    val h = configuration.screenHeightDp.coerceAtLeast(1)
    val shortest = minOf(w, h)
    // Examples: 411x891 gives shortest 411 and ratio 0.46, so Phone; 673x841 gives ratio 0.80, so
    // Fold; 800x1280 gives Pad; 1280x800 gives Fold.
    val ratio = w.toFloat() / h.toFloat()
    return when {
        shortest >= 600 && ratio >= 1.0f -> IntroAdForm.Fold
        shortest >= 600 -> IntroAdForm.Pad
        // This branch is reached only when the short side is under 600, so a narrow but nearly
        // square window still gets the side-text layout.
        ratio >= 0.78f -> IntroAdForm.Fold   // 接近方形（如折叠竖屏）
        else -> IntroAdForm.Phone
    }
}

/**
 * Picks the slide's drawable for the resolved form, so each form shows its own artwork for every
 * slide.
 */
fun IntroAdSlide.resFor(form: IntroAdForm): Int = when (form) {
    IntroAdForm.Phone -> phoneRes
    IntroAdForm.Fold -> foldRes
    IntroAdForm.Pad -> padRes
}

/**
 * The form is recomputed from the configuration on every composition, so rotating or unfolding the
 * device switches the image, scrim and text layout.
 */
@Composable
fun IntroAdsScreen(
    onFinished: () -> Unit,
    autoPlayMs: Long = 4_000L
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val form = resolveIntroForm(configuration)
    // The page count comes from a lambda over the shared slide list, so adding a slide needs no
    // change here.
    val pagerState = rememberPagerState(pageCount = { IntroAdSlides.size })
    val scope = rememberCoroutineScope()
    val lastIndex = IntroAdSlides.lastIndex
    // isLast is read again on each recomposition and decides both whether auto-play runs and what
    // the main button does.
    val isLast = pagerState.currentPage == lastIndex
    val isFold = form == IntroAdForm.Fold

    // 自动幻灯：到最后一页后停止，直到用户操作
    LaunchedEffect(pagerState.currentPage, autoPlayMs) {
        // The effect is keyed on the current page, so any page change cancels the pending delay
        // and restarts the timer; a manual swipe therefore gets a full autoPlayMs before the next
        // auto advance.
        if (isLast) return@LaunchedEffect
        delay(autoPlayMs)
        // The page is read again after the delay, so the effect never scrolls past lastIndex.
        if (pagerState.currentPage < lastIndex) {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }

    // The root box layers three things in order: the pager with images and scrims, the bottom text
    // block, and the Skip button on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B1F4D))
    ) {
        // Each page draws only its image and scrim; the text is drawn once outside the pager, so
        // it does not slide with the page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val slide = IntroAdSlides[page]
            Box(modifier = Modifier.fillMaxSize()) {
                // 底图：手机 Crop；竖平板 FillWidth；折叠 / 横屏平板 FillHeight
                Image(
                    painter = painterResource(slide.resFor(form)),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    alignment = when (form) {
                        // Pad fills the width and anchors to the top; Fold fills the height and
                        // keeps the image's left edge in view, leaving the right side for the dark
                        // panel and text.
                        IntroAdForm.Pad -> Alignment.TopCenter
                        IntroAdForm.Fold -> Alignment.CenterStart
                        IntroAdForm.Phone -> Alignment.Center
                    },
                    contentScale = when (form) {
                        IntroAdForm.Pad -> ContentScale.FillWidth
                        IntroAdForm.Fold -> ContentScale.FillHeight
                        IntroAdForm.Phone -> ContentScale.Crop
                    }
                )
                // 手机 / 平板：底部渐变保证标题可读
                if (!isFold) {
                    // The vertical scrim stays almost clear through the upper part and darkens
                    // from 62% of the height down, where the centered text block sits.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colorStops = arrayOf(
                                        0.00f to Color.Black.copy(alpha = 0.08f),
                                        0.42f to Color.Transparent,
                                        0.62f to Color(0x8C0B1F4D),
                                        0.82f to Color(0xEB0B1F4D),
                                        1.00f to Color(0xF70B1F4D)
                                    )
                                )
                            )
                    )
                } else {
                    // 折叠屏：右侧 45% 宽度横向渐变压暗，承载右侧的文字块。
                    Row(modifier = Modifier.fillMaxSize()) {
                        // The 0.55 and 0.45 weights split the row width, so the horizontal
                        // gradient covers only the right part, where the 48%-wide text column is
                        // placed.
                        Spacer(
                            modifier = Modifier
                                .weight(0.55f)
                                .fillMaxHeight()
                        )
                        Box(
                            modifier = Modifier
                                .weight(0.45f)
                                .fillMaxHeight()
                                .background(
                                    Brush.horizontalGradient(
                                        colors = listOf(
                                            Color(0x260B1F4D),
                                            Color(0xE00B1F4D),
                                            Color(0xF50B1F4D)
                                        )
                                    )
                                )
                        )
                    }
                }
            }
        }

        // 标题／进度点／按钮叠在底图上。
        //  - 手机 / 平板：块底部居中。
        //  - 折叠屏：整块靠右（48% 宽），左对齐。
        BoxWithConstraints(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(
                    horizontal = if (isFold) 20.dp else 28.dp,
                    vertical = 24.dp
                )
        ) {
            // The text follows pagerState.currentPage rather than a pager page, so the title
            // switches all at once when the current page changes and does not move with the swipe.
            val slide = IntroAdSlides[pagerState.currentPage]
            // Title line height is the font size plus 6, so Pad gets 32sp on 38sp lines and the
            // other forms get 26sp on 32sp lines.
            val titleSp = when (form) {
                IntroAdForm.Pad -> 32.sp
                IntroAdForm.Fold -> 26.sp
                IntroAdForm.Phone -> 26.sp
            }
            val titleWidthFraction = if (isFold) 0.48f else 1.0f
            // On Fold the column is pushed to the right edge and left-aligned, matching the dark
            // right-hand panel; elsewhere it is centered across the full width.
            val boxAlign = if (isFold) Alignment.CenterEnd else Alignment.Center
            val horizontalAlign = if (isFold) Alignment.Start else Alignment.CenterHorizontally
            Column(
                modifier = Modifier
                    .fillMaxWidth(titleWidthFraction)
                    .align(boxAlign),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = horizontalAlign
            ) {
                Text(
                    text = L10n.t(context, slide.titleKey),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = titleSp,
                    fontWeight = FontWeight.Black,
                    textAlign = if (isFold) TextAlign.Start else TextAlign.Center,
                    lineHeight = (titleSp.value + 6).sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = L10n.t(context, slide.subtitleKey),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = if (form == IntroAdForm.Pad) 16.sp else 15.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = if (isFold) TextAlign.Start else TextAlign.Center,
                    lineHeight = 22.sp
                )
                Spacer(modifier = Modifier.height(22.dp))

                // The dot row follows the column's start or center alignment on its own, because
                // its width is set by the dots and not by fillMaxWidth.
                Row(
                    modifier = Modifier.align(if (isFold) Alignment.Start else Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The current dot is 18dp wide and the others 8dp, with 8dp gaps; for five
                    // slides the row is 18 + 4×8 + 4×8 = 82dp wide.
                    repeat(IntroAdSlides.size) { index ->
                        Box(
                            modifier = Modifier
                                .size(
                                    width = if (index == pagerState.currentPage) 18.dp else 8.dp,
                                    height = 8.dp
                                )
                                .clip(CircleShape)
                                .background(
                                    if (index == pagerState.currentPage) ZybColors.secondary
                                    else Color.White.copy(alpha = 0.35f)
                                )
                        )
                    }
                }

                Spacer(modifier = Modifier.height(18.dp))

                // On Pad, widthIn is applied before fillMaxWidth, so the button fills the width
                // only up to 360dp; on the other forms it spans the whole column. On the last page
                // the click ends the screen, and on earlier pages it animates to the next page.
                Button(
                    onClick = {
                        if (isLast) onFinished()
                        else scope.launch {
                            // Changing the page this way also restarts the auto-play effect,
                            // because that effect is keyed on currentPage.
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    },
                    modifier = Modifier
                        .then(
                            if (form == IntroAdForm.Pad) Modifier.widthIn(max = 360.dp)
                            else Modifier
                        )
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ZybColors.primary)
                ) {
                    Text(
                        text = L10n.t(context, if (isLast) "intro_ad_start" else "intro_ad_next"),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Skip calls onFinished directly from any page. It is placed below the status bar so it
        // stays tappable above the pager.
        TextButton(
            onClick = onFinished,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(8.dp)
        ) {
            Text(
                text = L10n.t(context, "intro_ad_skip"),
                color = Color.White.copy(alpha = 0.9f),
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
