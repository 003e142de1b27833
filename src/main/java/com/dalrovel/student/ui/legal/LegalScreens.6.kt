package com.dalrovel.student.ui.legal

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

private val BrandBlue = Color(0xFF2F6BFF)
private val BrandGrad = Brush.horizontalGradient(listOf(BrandBlue2, BrandBlue))

/** 用户协议/隐私政策页：顶栏、章节标签、正文与可选的底部同意栏 */
@Composable
private fun LegalHighScreen(
    title: String,
    headline: String,
    subtitle: String,
    intro: String?,
    sections: List<LegalSection>,
    showUpdateDate: Boolean,
    onBack: () -> Unit,
    showAgreement: Boolean,
    onAgree: () -> Unit,
) {
    val scroll = rememberScrollState()
    val tabRow = rememberScrollState()
    // Index of the highlighted tab. It starts at the first section and changes only through tab
    // clicks, not through scrolling.
    val cur = remember { mutableIntStateOf(0) }
    val agreed = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // Horizontal offset in dp applied to the agree button, starting at rest.
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Scroll value is in pixels, so the top bar turns opaque and shows its divider after about 40
    // px of scrolling, not immediately.
    val scrolled = scroll.value > 40

    // Children draw in order, so the content sits underneath and the top bar, agreement bar and
    // message float above it.
    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(top = 96.dp, start = 20.dp, end = 20.dp, bottom = if (showAgreement) 220.dp else 40.dp)
        ) {
            Text(headline, color = ZybColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = ZybColors.textMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp, bottom = 14.dp))
            // A null intro adds nothing.
            intro?.let { Text(it, color = Color(0xFF2B2F36), fontSize = 15.sp, lineHeight = 25.sp) }
            sections.forEach { s ->
                Text(s.title, color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 28.dp, bottom = 10.dp))
                Text(s.body, color = Color(0xFF2B2F36), fontSize = 15.sp, lineHeight = 25.sp)
                // 按需在章节后显示更新日期
                if (showUpdateDate) {
                    // When enabled, this line repeats after every section.
                    Text("更新日期：2026年3月1日", color = ZybColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp))
                }
            }
        }
        // 顶栏 + 阅读指示
        Column(
            Modifier.fillMaxWidth().background(if (scrolled) Color.White.copy(alpha = 0.92f) else Color.Transparent).statusBarsPadding()
        ) {
            Box(Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.Center) {
                // The back arrow is aligned to the start inside a centered Box, so the title stays
                // centered.
                Text("‹", color = ZybColors.textPrimary, fontSize = 28.sp, modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).clickable(onClick = onBack))
                Text(title, color = ZybColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            Row(Modifier.fillMaxWidth().horizontalScroll(tabRow).padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                sections.forEachIndexed { i, s ->
                    Column(Modifier.clickable { onSectionClicked(i, scope, cur, sections, scroll) }) {
                        Text(s.anchor, color = if (cur.value == i) BrandBlue else ZybColors.textMuted, fontSize = 13.sp, fontWeight = if (cur.value == i) FontWeight.SemiBold else FontWeight.Normal)
                        // Inactive tabs keep a zero-width underline so every tab has the same
                        // height and the row does not shift when the selection moves.
                        Box(Modifier.padding(top = 6.dp).height(2.dp).width(if (cur.value == i) 28.dp else 0.dp).background(BrandBlue))
                    }
                }
            }
            if (scrolled) Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color.Black.copy(alpha = 0.08f)))
        }
        // 底部协议确认栏
        if (showAgreement) {
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                // Fades from transparent to the bar's own 0.94 white so text scrolls softly under
                // the bar.
                Box(Modifier.fillMaxWidth().height(120.dp).background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0f), Color.White.copy(alpha = 0.6f), Color.White.copy(alpha = 0.94f)))))
                Column(Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.94f)).navigationBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp)) {
                    // The whole row toggles the checkbox, not just the small box.
                    Row(Modifier.fillMaxWidth().clickable { setAgreed(agreed, !isAgreed(agreed)) }.padding(bottom = 10.dp), verticalAlignment = Alignment.Top) {
                        Box(Modifier.size(18.dp).clip(RoundedCornerShape(4.dp)).background(if (isAgreed(agreed)) BrandBlue else Color.White).border(1.5.dp, if (isAgreed(agreed)) BrandBlue else Color(0xFFC9CED6), RoundedCornerShape(4.dp)), contentAlignment = Alignment.Center) {
                            if (isAgreed(agreed)) Text("✓", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(8.dp))
                        Text("我已阅读并同意《用户协议》和《隐私政策》", color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                    Box(
                        Modifier.fillMaxWidth().height(48.dp).offset(x = offsetX.value.dp).clip(RoundedCornerShape(12.dp)).background(BrandGrad)
                            .clickable { onAgreeClick(scope, onAgree, onBack, agreed, offsetX, err) },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label only dims until the box is checked. The click still goes to
                        // onAgreeClick either way.
                        Text(L10n.t(LocalContext.current, "legal_agree_continue"), color = Color.White.copy(alpha = if (isAgreed(agreed)) 1f else 0.55f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // 提示浮层
        errorText(err)?.let {
            // The message sits higher when the agreement bar is shown.
            Text(it, color = Color.White, fontSize = 13.sp, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = if (showAgreement) 120.dp else 40.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.88f)).padding(horizontal = 16.dp, vertical = 10.dp))
        }
    }
}
