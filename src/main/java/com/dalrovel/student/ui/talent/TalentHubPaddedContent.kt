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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Reads tip but never writes it. All navigation and AI requests go out through the callbacks.
 */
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
    tip: MutableState<String>,
    onAiAsk: (String) -> Unit,
    onZhongkao: () -> Unit,
    onRecommend: () -> Unit,
) {
    // Order matters: padding(pad) before verticalScroll keeps the scaffold insets outside the
    // scrolling area, while the padding after it scrolls with the content.
    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp).tabBarScrollClearance(scrollable = true),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Hero dashboard
        Box(
            Modifier.fillMaxWidth()
                .shadow(18.dp, RoundedCornerShape(22.dp), ambientColor = ZybColors.DeepBlue.copy(alpha = 0.28f))
                .clip(RoundedCornerShape(22.dp))
                .background(ZybColors.HeroBrush)
                .border(
                    1.2.dp,
                    Brush.linearGradient(listOf(Color.White.copy(alpha = 0.5f), ZybColors.Gold.copy(alpha = 0.4f), Color.White.copy(alpha = 0.2f))),
                    RoundedCornerShape(22.dp),
                )
                .padding(18.dp),
        ) {
            Column {
                Text(L10n.tz(context, "档案完整度 {0}%", completeness), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(L10n.tz(context, "已收录 {0} 项特长 · {1} 份证书", talentCount, certCount), color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                Spacer(Modifier.height(12.dp))
                // The percent is scaled and clamped to 0..1, so 45 draws 0.45, 130 draws full and
                // -5 draws empty. The lambda form reads it when drawing.
                LinearProgressIndicator(
                    progress = { (completeness / 100f).coerceIn(0f, 1f) },
                    Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(999.dp)),
                    color = Color(0xFFF59E0B),
                    trackColor = Color.White.copy(alpha = 0.25f),
                )
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Button(onOpenArchive) { archiveButtonContent(context) }
                    OutlinedButton(onInterestGrow) { interestGrowButtonContent(context) }
                }
            }
        }

        // A blank tip emits nothing, so spacedBy adds no extra 14.dp gap for it.
        if (tip.value.isNotBlank()) {
            Text(tip.value, color = ZybColors.TextSecondary, fontSize = 13.sp)
        }

        // Hub entry cards: certificates, analysis, resume
        LuxSurface(Modifier, 18.dp, true, true, onCertificates, 14.dp) { certificatesCardContent(context) }
        LuxSurface(Modifier, 18.dp, true, true, onAnalysis, 14.dp) { analysisCardContent(context) }
        LuxSurface(Modifier, 18.dp, true, true, onResume, 14.dp) { resumeCardContent(context) }

        // Each pathway card sends its localized question to the AI assistant
        Text(L10n.t(context, "talent_hub_pathways"), fontWeight = FontWeight.Bold, fontSize = 16.sp)
        // An empty list still shows the heading above with no cards beneath it. Each click
        // resolves the pathway's askKey through L10n at click time and passes that text to
        // onAiAsk.
        pathways.forEach { p ->
            LuxSurface(Modifier, 18.dp, true, true, { onAiAsk(L10n.t(context, p.askKey)) }, 14.dp) {
                pathwayCardContent(p, context)
            }
        }

        Text(L10n.t(context, "talent_hub_actions"), fontWeight = FontWeight.Bold, fontSize = 16.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row width evenly between the two buttons, whatever their
            // label lengths.
            OutlinedButton(onZhongkao, Modifier.weight(1f)) { zhongkaoButtonContent(context) }
            Button(onRecommend, Modifier.weight(1f)) { recommendButtonContent(context) }
        }
        // The 14.dp from spacedBy is added before this spacer, so the gap after the last row is
        // 38.dp.
        Spacer(Modifier.height(24.dp))
    }
}
