/*
 * Builds the scrollable talent hub screen as one Compose column. From top to bottom it shows a
 * dashboard box (archive completeness, counts, progress bar and two buttons), an optional tip,
 * three fixed entry cards, one card per pathway, and a row of two action buttons. All visible text
 * comes from L10n with the passed context: t looks up a key, and tz takes a source string plus
 * placeholder arguments. The only state held here is the remembered scroll state, and user actions
 * go back to the caller through the lambda parameters. The card bodies share HubCardContent for
 * their layout.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun TalentHubPaddedContent(
    pad: PaddingValues,
    onCertificates: () -> Unit,
    onAnalysis: () -> Unit,
    onResume: () -> Unit,
    context: Context,
    pathways: List<TalentPathway>,
    completeness: Int,
    talentCount: Int,
    certCount: Int,
    onOpenArchive: () -> Unit,
    onInterestGrow: () -> Unit,
    tip: String,
    onAiAsk: (String) -> Unit,
    onZhongkao: () -> Unit,
    onRecommend: () -> Unit,
) {
    // padding(pad) sits before verticalScroll, so the caller's insets stay outside the scrolling
    // area. The 16/8 dp padding comes after it, so that padding scrolls with the content.
    // spacedBy(14.dp) puts gaps only between children that are actually emitted.
    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp).tabBarScrollClearance(enabled = true),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Hero dashboard
        Box(
            Modifier.fillMaxWidth()
                .shadow(18.dp, RoundedCornerShape(22.dp), ambientColor = ZybColors.deepBlue.copy(alpha = 0.28f))
                .clip(RoundedCornerShape(22.dp))
                .background(ZybColors.heroBrush)
                .border(
                    1.2.dp,
                    Brush.linearGradient(listOf(Color.White.copy(alpha = 0.5f), ZybColors.gold.copy(alpha = 0.4f), Color.White.copy(alpha = 0.2f))),
                    RoundedCornerShape(22.dp),
                )
                .padding(18.dp),
        ) {
            Column {
                // completeness fills the {0} slot as given, so the number shown is not clamped. A
                // value of 130 is printed as 130 even though the bar below stops at full.
                Text(L10n.tz(context, "档案完整度 {0}%", completeness), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // Arguments fill placeholders by position: talentCount goes into {0} and certCount
                // goes into {1}.
                Text(L10n.tz(context, "已收录 {0} 项特长 · {1} 份证书", talentCount, certCount), color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                Spacer(Modifier.height(12.dp))
                // The progress lambda maps percent to a fraction and clamps it. For example, 72
                // gives 0.72, 130 gives 1.0, and -5 gives 0.0. This keeps the bar inside its track
                // whatever value the caller passes.
                LinearProgressIndicator(
                    progress = { (completeness / 100f).coerceIn(0f, 1f) },
                    Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(999.dp)),
                    color = Color(0xFFF59E0B),
                    trackColor = Color.White.copy(alpha = 0.25f),
                )
                Spacer(Modifier.height(14.dp))
                // Alignment.Top keeps both buttons aligned at their top edge if one label wraps to
                // more lines than the other.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Button(onOpenArchive) { archiveButtonContent(context) }
                    OutlinedButton(onInterestGrow) { interestGrowButtonContent(context) }
                }
            }
        }

        // A blank tip (empty or whitespace only) emits no Text at all. Because nothing is emitted,
        // the column adds no extra 14 dp gap for it.
        if (tip.isNotBlank()) {
            Text(tip, color = ZybColors.textSecondary, fontSize = 13.sp)
        }

        // Hub entry cards: certificates, analysis, resume
        LuxSurface(Modifier, 18.dp, true, true, onCertificates, 14.dp) { certificatesCardContent(context) }
        // The three entry cards share the same LuxSurface arguments. Only the callback and the
        // content lambda change between them.
        LuxSurface(Modifier, 18.dp, true, true, onAnalysis, 14.dp) { analysisCardContent(context) }
        LuxSurface(Modifier, 18.dp, true, true, onResume, 14.dp) { resumeCardContent(context) }

        // Each pathway card sends its localized question to the AI assistant
        Text(L10n.t(context, "talent_hub_pathways"), fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // With an empty pathways list, only the heading above is shown and no cards follow. Each
        // card resolves p.askKey inside its click lambda, so the lookup happens at tap time rather
        // than during composition.
        pathways.forEach { p ->
            LuxSurface(Modifier, 18.dp, true, true, { onAiAsk(L10n.t(context, p.askKey)) }, 14.dp) {
                // The card's icon, tint, title key and subtitle key all come from the same pathway
                // entry.
                pathwayCardContent(p, context)
            }
        }

        Text(L10n.t(context, "talent_hub_actions"), fontWeight = FontWeight.Bold, fontSize = 16.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Both buttons use weight(1f), so they split the row width equally after the 10 dp
            // gap, whatever their label lengths.
            OutlinedButton(onZhongkao, Modifier.weight(1f)) { zhongkaoButtonContent(context) }
            Button(onRecommend, Modifier.weight(1f)) { recommendButtonContent(context) }
        }
        // The spacer still gets the column's 14 dp gap before it, so the content ends with 38 dp
        // of space before the bottom padding.
        Spacer(Modifier.height(24.dp))
    }
}

/** 按钮与卡片的内容：一律从 context 取文案 */
@Composable
private fun archiveButtonContent(context: Context) {
    Text(L10n.t(context, "talent_hub_edit_archive"))
}

@Composable
private fun interestGrowButtonContent(context: Context) {
    Text(L10n.t(context, "talent_hub_to_interest"))
}

@Composable
private fun zhongkaoButtonContent(context: Context) {
    Text(L10n.t(context, "feat_zhongkao"))
}

@Composable
private fun recommendButtonContent(context: Context) {
    Text(L10n.t(context, "feat_gaokao"))
}

@Composable
private fun certificatesCardContent(context: Context) {
    // These entry cards pass Chinese source strings to tz with no arguments. The pathway cards
    // instead resolve keys with t.
    HubCardContent(Icons.Default.WorkspacePremium, ZybColors.amber, L10n.tz(context, "荣誉证书"), L10n.tz(context, "录入获奖与等级证书，支持拍照识别"))
}

@Composable
private fun analysisCardContent(context: Context) {
    HubCardContent(Icons.Default.Insights, ZybColors.primary, L10n.tz(context, "特长分析"), L10n.tz(context, "特长分布、优势与提升建议"))
}

@Composable
private fun resumeCardContent(context: Context) {
    HubCardContent(Icons.Default.Description, ZybColors.secondary, L10n.tz(context, "学生简历"), L10n.tz(context, "用档案生成升学简历"))
}

@Composable
private fun pathwayCardContent(p: TalentPathway, context: Context) {
    // Title and subtitle are looked up by key on every composition of the card.
    HubCardContent(p.icon, p.tint, L10n.t(context, p.titleKey), L10n.t(context, p.subKey))
}

/** 图标 + 标题 + 副标题的一行卡片内容 */
@Composable
private fun HubCardContent(icon: ImageVector, tint: Color, title: String, sub: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon sits on a 40 dp rounded tile filled with the same tint at 14% alpha, so each
        // card's tile and icon always match in color.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, contentDescription = null, tint = tint) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the icon tile and spacer. Long
        // titles therefore wrap inside the row instead of pushing it wider.
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, color = ZybColors.textPrimary)
            Text(sub, fontSize = 12.sp, color = ZybColors.textSecondary)
        }
    }
}
