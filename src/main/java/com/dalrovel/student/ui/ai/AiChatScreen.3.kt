package com.dalrovel.student.ui.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.dalrovel.student.ui.theme.themedCardColors

@Composable
private fun AiMessageBubble(
    msg: ChatMsg,
    speaking: Boolean,
    streaming: Boolean = false,
    showActions: Boolean = false,
    showRegenerate: Boolean,
    onSpeak: () -> Unit,
    onCopy: () -> Unit,
    onMore: () -> Unit,
    onRegenerate: () -> Unit
) {
    val ctx = LocalContext.current
    // Only the exact role "user" counts as the user. Any other role value renders as an assistant
    // bubble and may show the action row.
    val isUser = msg.role == "user"
    val radius = 18.dp
    val aiBubbleShape = RoundedCornerShape(radius)
    val userBubbleShape = RoundedCornerShape(radius)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // widthIn caps the width first, then fillMaxWidth takes a fraction of that capped width. A
        // user bubble on a 600dp row is capped to 340dp, then 0.88 × 340 = 299.2dp. On a 360dp row
        // it gets 0.88 × 360 = 316.8dp. Assistant bubbles fill the row up to 520dp.
        Column(
            modifier = Modifier
                .widthIn(max = if (isUser) 340.dp else 520.dp)
                .fillMaxWidth(if (isUser) 0.88f else 1f),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
        ) {
            // Modifier order matters here. shadow comes before clip so the shadow is drawn outside
            // the rounded outline. clip comes before background so the gradient follows the
            // corners. padding comes last so the text sits inside the border.
            Box(
                modifier = if (isUser) Modifier
                    .shadow(
                        elevation = 8.dp,
                        shape = userBubbleShape,
                        ambientColor = ZybColors.primary.copy(alpha = 0.28f),
                        spotColor = ZybColors.secondary.copy(alpha = 0.22f)
                    ).clip(userBubbleShape).background(
                        Brush.linearGradient(listOf(ZybColors.primary, ZybColors.secondary))
                    ).border(
                        1.dp,
                        Brush.linearGradient(
                            listOf(
                                Color.White.copy(alpha = 0.55f),
                                ZybColors.gold.copy(alpha = 0.35f),
                                Color.Transparent
                            )
                        ),
                        userBubbleShape
                    ).padding(horizontal = 16.dp, vertical = 14.dp)
                else Modifier
                    .shadow(
                        elevation = 10.dp,
                        shape = aiBubbleShape,
                        ambientColor = ZybColors.deepBlue.copy(alpha = 0.10f),
                        spotColor = ZybColors.primary.copy(alpha = 0.12f)
                    ).clip(aiBubbleShape).background(
                        Brush.verticalGradient(
                            themedCardColors(
                                Color.White,
                                Color(0xFFF5F8FF),
                                Color(0xFFEEF6FF)
                            )
                        )
                    )
                    .border(
                        1.15.dp,
                        Brush.linearGradient(
                            listOf(
                                Color.White,
                                ZybColors.gold.copy(alpha = 0.55f),
                                ZybColors.primary.copy(alpha = 0.22f),
                                ZybColors.secondary.copy(alpha = 0.16f)
                            )
                        ),
                        aiBubbleShape
                    ).padding(horizontal = 16.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (isUser) {
                    // User text is shown verbatim, while finished assistant replies go through
                    // AiMarkdownText.
                    Text(msg.text, color = Color.White, fontSize = 15.sp, lineHeight = 22.sp)
                } else {
                    when {
                        // This branch must stay above the plain streaming branch. A blank
                        // in-progress reply shows the localized placeholder instead of a lone
                        // cursor.
                        streaming && msg.text.isBlank() -> Text(
                            L10n.t(ctx, "ai_answering"),
                            color = ZybColors.textMuted,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // While streaming, a block cursor trails the partial reply
                        streaming -> Text(
                            msg.text + "▍",
                            color = ZybColors.textPrimary,
                            fontSize = 15.sp,
                            lineHeight = 22.sp
                        )
                        else -> AiMarkdownText(msg.text, ZybColors.textPrimary)
                    }
                }
            }
            // Actions are never shown on user messages. horizontalScroll lets the buttons overflow
            // sideways on narrow widths instead of wrapping.
            if (!isUser && showActions) {
                Row(
                    Modifier.padding(start = 2.dp, top = 6.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One callback serves both start and stop, and only the icon and label follow
                    // the speaking flag. The icon's content description is null because the label
                    // beside it names the action.
                    TextButton(onClick = onSpeak) {
                        Icon(
                            if (speaking) Icons.Default.Stop else Icons.Default.VolumeUp,
                            null,
                            modifier = Modifier.size(16.dp),
                            tint = if (speaking) Color(0xFFEF4444) else ZybColors.primary
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            if (speaking) L10n.t(ctx, "stop") else L10n.t(ctx, "speak"),
                            color = ZybColors.primary,
                            fontSize = 12.sp
                        )
                    }
                    TextButton(onClick = onCopy) {
                        Icon(
                            Icons.Default.ContentCopy,
                            null,
                            modifier = Modifier.size(16.dp),
                            tint = ZybColors.secondary
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(L10n.t(ctx, "copy"), color = ZybColors.secondary, fontSize = 12.sp)
                    }
                    TextButton(onClick = onMore) {
                        Text(
                            "···",
                            color = ZybColors.textMuted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // Regenerate is added only when the caller passes showRegenerate. The other
                    // three buttons always appear once showActions is true.
                    if (showRegenerate) {
                        TextButton(onClick = onRegenerate) {
                            Icon(
                                Icons.Default.Refresh,
                                null,
                                modifier = Modifier.size(16.dp),
                                tint = ZybColors.amber
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                L10n.t(ctx, "regenerate"),
                                color = ZybColors.amber,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
