package com.dalrovel.student.ui.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

private val BrandBlue = Color(0xFF2F6BFF)
/**
 * Runs left to right from BrandBlue2 into BrandBlue; shared by the brand mark and the agree
 * button.
 */
private val BrandGrad = Brush.horizontalGradient(listOf(BrandBlue2, BrandBlue))

// ===== 首屏隐私授权 =====

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyConsentScreen(
    onAgree: () -> Unit,
    onExit: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAgreement: () -> Unit,
) {
    val context = LocalContext.current
    var showInfo by remember { mutableStateOf(false) }
    // Plain remember, so an open sheet does not survive activity recreation; it comes back closed.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFEEF3FF), Color(0xFFF7F9FC), Color.White))),
    ) {
        // 品牌区
        Box(
            Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(Brush.verticalGradient(listOf(Color(0xFFDCE6FF), Color(0xFFF7F9FC)))),
        ) {
            Row(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(20.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White.copy(alpha = 0.85f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(22.dp).clip(RoundedCornerShape(7.dp)).background(BrandGrad),
                )
                Spacer(Modifier.width(8.dp))
                Text("德学志愿宝", color = ZybColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // Takes all height left under the 200.dp brand box, so the weighted Spacer below has room
        // to push the buttons down.
        Column(Modifier.padding(horizontal = 24.dp).weight(1f)) {
            Text(L10n.t(context, "legal_welcome"), color = ZybColors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(
                L10n.t(context, "legal_consent_body"),
                Modifier.padding(top = 14.dp),
                color = ZybColors.textSecondary, fontSize = 15.sp, lineHeight = 24.sp,
            )
            Row(
                Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(L10n.t(context, "legal_view_agreement"), color = BrandBlue, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onOpenAgreement() })
                Text(L10n.t(context, "legal_view_privacy"), color = BrandBlue, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onOpenPrivacy() })
            }
            Row(
                Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(BrandBlue.copy(alpha = 0.06f))
                    .border(1.dp, BrandBlue.copy(alpha = 0.12f), RoundedCornerShape(14.dp))
                    .clickable { showInfo = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(Modifier.size(22.dp).clip(CircleShape).background(BrandBlue), contentAlignment = Alignment.Center) {
                    Text("i", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    "这些信息用于志愿岗位匹配与身份核验，可随时在「我的」申请更正或注销。",
                    color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp,
                )
            }
            // Keeps the agree and exit actions pinned to the bottom whatever the body text length.
            Spacer(Modifier.weight(1f))
            // Shadow comes before clip, or the clip would cut the shadow off. Clickable comes
            // after clip so the ripple stays inside the rounded corners.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(14.dp),
                        ambientColor = BrandBlue.copy(alpha = 0.28f),
                        spotColor = BrandBlue.copy(alpha = 0.28f),
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(BrandGrad)
                    .clickable(onClick = onAgree),
                contentAlignment = Alignment.Center,
            ) {
                Text(L10n.t(context, "legal_agree_continue"), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            // Clickable sits before padding, so the 14.dp above and below counts as touch area.
            Text(
                L10n.t(context, "legal_disagree_exit"),
                modifier = Modifier.fillMaxWidth().clickable(onClick = onExit).padding(vertical = 14.dp),
                color = ZybColors.textMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium,
            )
            // Adds the navigation bar inset to the 8.dp so the exit text stays above the system
            // bar.
            Spacer(Modifier.height(8.dp).navigationBarsPadding())
        }
    }

    // The sheet is composed only while the flag is set. A swipe or scrim tap goes through
    // onDismissRequest and clears it.
    if (showInfo) {
        ModalBottomSheet(onDismissRequest = { showInfo = false }, sheetState = sheetState) {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                Text("我们收集哪些信息？", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "手机号用于登录核验；年级、学校/院系用于升学阶段匹配与志愿推荐。位置信息仅在您主动使用相关打卡功能时申请。详情见隐私政策「我们收集的信息」一章。",
                    Modifier.padding(top = 10.dp),
                    color = ZybColors.textSecondary, fontSize = 14.sp, lineHeight = 22.sp,
                )
                Box(
                    Modifier.padding(top = 18.dp).fillMaxWidth().height(44.dp)
                        .clip(RoundedCornerShape(12.dp)).background(BrandBlue)
                        .clickable { showInfo = false; onOpenPrivacy() },
                    contentAlignment = Alignment.Center,
                ) { Text("查看隐私政策对应章节", color = Color.White, fontWeight = FontWeight.SemiBold) }
                // Only closes the sheet and returns to the consent screen, where agreeing still
                // takes the main button.
                TextButton(onClick = { showInfo = false }, Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 16.dp)) {
                    Text(L10n.t(LocalContext.current, "legal_go_agree"), color = BrandBlue)
                }
            }
        }
    }
}
