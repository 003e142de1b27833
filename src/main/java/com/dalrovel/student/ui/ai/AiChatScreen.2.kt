package com.dalrovel.student.ui.ai

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.R
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors

@Composable
private fun ChatThread(
    chats: List<AiChatMessage>,
    loading: Boolean,
    scrollTrigger: Long,
    interestHint: Boolean,
    quickStage: AiQuickStage,
    onStageSelected: (AiQuickStage) -> Unit,
    onQuestionSelected: (String) -> Unit,
) {
    val listState = rememberLazyListState()
    // Keyed on scrollTrigger as well as size and loading, so a caller can force a re-scroll when
    // the message count stays the same. A single message or the empty hint is left at the top. The
    // target is the last laid-out item, which is the thinking bubble while loading.
    LaunchedEffect(chats.size, scrollTrigger, loading) {
        if (chats.size > 1 || loading) listState.animateScrollToItem(listState.layoutInfo.totalItemsCount - 1)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The hint appears only while there are no messages. It is the sole item without a key, so
        // it never clashes with message ids.
        if (chats.isEmpty()) {
            item {
                AiEmptyHint(
                    interestHint = interestHint,
                    stage = quickStage,
                    onStageSelected = onStageSelected,
                    onQuestionSelected = onQuestionSelected
                )
            }
        }
        // Keys come from message ids, so ids must be unique within the list; Compose rejects a
        // duplicate key in one LazyColumn.
        items(chats, key = { it.id }) { item ->
            AiMessageBubble(item)
        }
        // Kept after the messages so that, while loading, the last index the scroll effect targets
        // is this bubble.
        if (loading) {
            item { AiThinkingBubble() }
        }
    }
}

@Composable
private fun AiEmptyHint(
    interestHint: Boolean,
    stage: AiQuickStage,
    onStageSelected: (AiQuickStage) -> Unit,
    onQuestionSelected: (String) -> Unit,
) {
    val context = LocalContext.current
    // Each question is (translation key, literal text); a key wins over the literal.
    val stagedPrompts = remember(stage) {
        stage.questions
            .map { (key, literal) ->
                if (key != null) L10n.t(context, key) else if (literal != null) L10n.tz(context, literal) else ""
            }
            .filter { it.isNotBlank() }
    }
    Column(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LuxSurface(
            radius = 16.dp,
            elevated = true,
            gradient = true,
            innerPadding = 14.dp,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.img_empty_ai_chat),
                        contentDescription = null,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(16.dp),
                                ambientColor = ZybColors.primary.copy(alpha = 0.2f),
                            ),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(L10n.t(context, "ai_hero_sub"), color = ZybColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.weight(1f))
                            // Shown as written, never looked up through L10n.
                            Text("DexuebaoAI 1.8", color = ZybColors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(L10n.t(context, "ai_intro"), color = ZybColors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                }
                // An extra line inside the same card, shown only when the caller asks for it.
                if (interestHint) {
                    Text(
                        L10n.t(context, "ai_interest_hint"),
                        color = ZybColors.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        Text(L10n.t(context, "ai_quick_topics"), color = ZybColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One pill per enum entry, each weight(1f), so adding a stage narrows every pill.
            // maxLines = 1 cuts long labels instead of letting the row grow taller.
            AiQuickStage.entries.forEach { item ->
                val selected = item == stage
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .then(
                            if (selected) {
                                // The shadow comes before the clip so the outer clip does not cut
                                // it away. RoundedCornerShape(50) is a percentage, which gives a
                                // fully rounded pill at any width.
                                Modifier.shadow(
                                    elevation = 8.dp,
                                    shape = RoundedCornerShape(50),
                                    spotColor = ZybColors.primary.copy(alpha = 0.4f),
                                )
                            } else {
                                Modifier
                            },
                        )
                        .clip(RoundedCornerShape(50))
                        .background(
                            if (selected) {
                                ZybColors.heroBrush
                            } else {
                                Brush.linearGradient(
                                    listOf(
                                        ZybColors.primary.copy(alpha = 0.10f),
                                        ZybColors.primary.copy(alpha = 0.06f),
                                    ),
                                )
                            },
                        )
                        .clickable { onStageSelected(item) }
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        L10n.t(context, item.labelKey),
                        color = if (selected) Color.White else ZybColors.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }

        // Scrolls sideways so any number of chips stays on one line instead of squeezing the
        // screen width.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // clickable sits before padding, so the padded area is part of the tap target; the
            // same order is used for the stage pills and prompt cards.
            stage.chips.forEach { chip ->
                Text(
                    L10n.tz(context, chip),
                    modifier = Modifier
                        .shadow(
                            elevation = 4.dp,
                            shape = RoundedCornerShape(50),
                            ambientColor = ZybColors.primary.copy(alpha = 0.12f),
                        )
                        .clip(RoundedCornerShape(50))
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color.White,
                                    ZybColors.primary.copy(alpha = 0.08f),
                                ),
                            ),
                        )
                        .border(
                            1.dp,
                            Brush.linearGradient(
                                listOf(
                                    Color.White,
                                    ZybColors.gold.copy(alpha = 0.45f),
                                    ZybColors.primary.copy(alpha = 0.20f),
                                ),
                            ),
                            RoundedCornerShape(50),
                        )
                        .clickable { askAboutChip(onQuestionSelected, context, chip) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = ZybColors.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Text(L10n.t(context, "try_these"), color = ZybColors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // Each prompt is sent exactly as shown, already translated.
        stagedPrompts.forEach { prompt ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(12.dp),
                        ambientColor = ZybColors.primary.copy(alpha = 0.10f),
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.White,
                                ZybColors.primary.copy(alpha = 0.06f),
                            ),
                        ),
                    )
                    .border(
                        1.dp,
                        Brush.linearGradient(
                            listOf(
                                Color.White,
                                ZybColors.gold.copy(alpha = 0.40f),
                                ZybColors.primary.copy(alpha = 0.18f),
                            ),
                        ),
                        RoundedCornerShape(12.dp),
                    )
                    .clickable { onQuestionSelected(prompt) }
                    .padding(12.dp),
            ) {
                Text(prompt, color = ZybColors.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The chip text arrives untranslated; the topic is translated here and passed as the argument for
 * the {0} placeholder of a prompt template that also goes through L10n.tz. So the sent question
 * follows the current language rather than the raw chip value.
 */
private fun askAboutChip(onQuestion: (String) -> Unit, context: Context, topic: String) {
    onQuestion(L10n.tz(context, "请介绍一下「{0}」相关要点", L10n.tz(context, topic)))
}
