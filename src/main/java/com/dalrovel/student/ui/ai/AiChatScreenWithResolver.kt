/*
 * Runs a chat screen where the user's questions go to the server, the answers stream into the
 * message list, and a locally produced reply is used when the request gives nothing back.
 * AiChatScreen owns all the state: the message list, the draft, the asking flag and the running
 * job. It passes that state as values and setter lambdas to send and cancelAsk, which change it
 * from click handlers and from a coroutine. Within send, the order of calls is fixed: the user
 * message is added, then a blank AI placeholder, which streamed chunks overwrite in place and the
 * final payload fills in. The list is handed to AiChatSessionStore after each finished or
 * cancelled ask and when the screen leaves composition, but only when ApiConfig.supportsHistory
 * allows it.
 */
package com.dalrovel.student.ui.ai

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.speech.AppSpeechManager
import com.dalrovel.student.ui.guide.CloudFloatGuideOverlay
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.home.HomeProfileSnapshot
import com.dalrovel.student.ui.interest.InterestEngine
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Composable
fun AiChatScreen(api: ApiClient, initialQuestion: String? = null) {
    val context = LocalContext.current
    // The history is loaded only once, because it sits inside remember. Blank AI entries are left
    // out so that an old streaming placeholder does not show up as an empty bubble.
    val messages = remember {
        mutableStateListOf<ChatMsg>().apply {
            addAll(AiChatSessionStore.load(context).filterNot { it.role == "ai" && it.text.isBlank() })
        }
    }
    var draft by remember { mutableStateOf("") }
    var asking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var showGuide by remember { mutableStateOf(false) }
    var autoAskDone by remember { mutableStateOf(false) }
    var speakingText by remember { mutableStateOf(AppSpeechManager.speakingText.value) }
    // The starting value comes from the restored history, so feedback can still find a question
    // after a restart. It is the fallback in onFeedback when no earlier user message is found.
    var lastUserQuestion by remember {
        mutableStateOf(messages.lastOrNull { it.role == "user" }?.text.orEmpty())
    }
    // Holds the streaming job from send so that cancelAsk can cancel it. It is null while no
    // network ask is running, and a forced local reply never sets it.
    var askJob by remember { mutableStateOf<Job?>(null) }
    val listState = rememberLazyListState()
    // Computed once per composition. Here it only decides whether the interest hint is shown on
    // the empty screen.
    val interestPrefix = remember { InterestEngine.aiContextPrefix(context) }

    LaunchedEffect(Unit) {
        AppSpeechManager.ensureReady(context)
        // collectLatest suspends this effect for as long as the flow keeps going, so any code
        // added after it in this block would not run until then.
        AppSpeechManager.speakingText.collectLatest { speakingText = it }
    }

    // Computed once. After setup, the stage comes from the student profile. Otherwise it comes
    // from the stored quick-stage code, and when fromCode returns null it falls back to the stage
    // code of the captured home profile.
    val currentStage by remember {
        mutableStateOf(
            run {
                val student = StudentStageStore.load(context)
                if (student.setupDone) {
                    AiQuickStage.fromProfile(student.stage)
                } else {
                    AiQuickStage.fromCode(AiChatSessionStore.loadQuickStage(context))
                        ?: AiQuickStage.fromProfile(
                            HomeProfileSnapshot.capture(context, TokenStore(context)).stageCode,
                        )
                }
            },
        )
    }

    // 带入的初始问题：进入页面后自动发送一次
    LaunchedEffect(initialQuestion) {
        val seedQuestion = initialQuestion?.trim().orEmpty()
        // autoAskDone stays true for the whole composition, so if initialQuestion changes and this
        // effect runs again, nothing is sent a second time.
        if (seedQuestion.isNotEmpty() && !autoAskDone) {
            autoAskDone = true
            // The asking value passed here is the one read when the effect started. send returns
            // at once if it is true.
            send(
                messages, scope, asking, { asking = it }, context,
                { lastUserQuestion = it }, { draft = it }, { askJob = it }, api, seedQuestion,
            )
        } else if (messages.isEmpty() && CloudGuideCatalog.shouldShow(context, "android-ai")) {
            // If the effect is cancelled during this 400 ms wait, for example because
            // initialQuestion changes, the guide stays hidden.
            delay(400)
            showGuide = true
        }
    }

    // 加载中滚到末尾的「思考中」项，否则滚到最后一条消息
    LaunchedEffect(messages.size, asking) {
        if (asking || messages.isNotEmpty()) {
            // While asking, index messages.size is the thinking card that follows the messages.
            // With 3 messages that is item 3. When the list is empty the empty-state item is not
            // shown, so index 0 is that card. Chunk updates do not change the size, so they cause
            // no new scroll.
            listState.animateScrollToItem(if (asking) messages.size else messages.lastIndex)
        }
    }

    DisposableEffect(Unit) {
        // The coroutine scope from rememberCoroutineScope is cancelled when the screen leaves
        // composition, so an unfinished stream stops. Filtering out its blank placeholder keeps it
        // from being stored.
        onDispose {
            if (ApiConfig.supportsHistory(context)) {
                AiChatSessionStore.save(context, messages.filterNot { it.role == "ai" && it.text.isBlank() })
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppearancePalette.current.pageBrush),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize().imePadding()) {
            TopAppBar(
                title = {},
                actions = {
                    if (messages.isNotEmpty()) {
                        // cancelAsk runs first so that any job is stopped. It also appends a
                        // cancelled message and may save, but clear() then removes that message
                        // and the store is cleared right after.
                        TextButton(onClick = {
                            cancelAsk(messages, askJob, { askJob = it }, { asking = it }, context)
                            messages.clear()
                            lastUserQuestion = ""
                            AiChatSessionStore.clear(context)
                            Toast.makeText(context, L10n.t(context, "ai_cleared"), Toast.LENGTH_SHORT).show()
                        }) {
                            Text(L10n.t(context, "ai_cleared"))
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )

            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The welcome and the quick-stage cards appear only when there is nothing to show
                // and no ask is running.
                if (messages.isEmpty() && !asking) {
                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Text(L10n.t(context, "ai_hello"), color = ZybColors.textPrimary, fontSize = 16.sp)
                            Text(L10n.t(context, "ai_chat_hint"), color = ZybColors.textSecondary, fontSize = 13.sp)
                            if (interestPrefix.isNotBlank()) {
                                Text(
                                    text = L10n.t(context, "ai_interest_hint"),
                                    color = ZybColors.textTertiary,
                                    fontSize = 12.sp,
                                )
                            }
                            Spacer(Modifier.height(8.dp))
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                modifier = Modifier.guideAnchor("aiQuick"),
                            ) {
                                // One card is drawn for each AiQuickStage entry, in declaration
                                // order.
                                AiQuickStage.entries.forEach { s ->
                                    GlassCard(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // Tapping a quick-stage card only fills the draft
                                                // and does not send. cancelAsk runs first only if
                                                // an ask job is still held.
                                                if (askJob != null) {
                                                    cancelAsk(messages, askJob, { askJob = it }, { asking = it }, context)
                                                }
                                                draft = s.question
                                            },
                                    ) {
                                        Text(
                                            s.question,
                                            color = ZybColors.textPrimary,
                                            fontSize = 14.sp,
                                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Keys come from ChatMsg.id, and LazyColumn needs them to be unique among the
                // items shown.
                items(messages, key = { it.id }) { msg ->
                    AiMessageBubble(
                        msg = msg,
                        speaking = speakingText == msg.text,
                        lastUserQuestion = lastUserQuestion,
                        onSpeak = {
                            AppSpeechManager.speak(context, it, AppSpeechManager.Context.AI)
                        },
                        onFeedback = { m, feedback ->
                            val mIdx = messages.indexOfFirst { it.id == m.id }
                            val askedQuestion = messages.subList(0, maxOf(mIdx, 0))
                                .lastOrNull { it.role == "user" }?.text ?: lastUserQuestion
                            AiRecommendFeedbackLog.log(
                                context = context,
                                scope = scope,
                                client = api,
                                question = askedQuestion,
                                msg = m,
                                feedback = feedback,
                            )
                        },
                        onAnchor = { target -> navigateFromAiAnchor(context, target) },
                        onExplain = { target ->
                            val topic = if (target.startsWith("select:")) {
                                // For "select:" targets, the topic name is looked up only in the
                                // route items of the tapped message. If no id matches, the topic
                                // stays null.
                                val id = target.removePrefix("select:")
                                // routeItems comes from the payload merged in onResolved, so a
                                // message that was never resolved has no ids to match.
                                msg.routeItems.firstOrNull { it.testId == id }?.name
                            } else null
                            send(
                                messages, scope, asking, { asking = it }, context,
                                { lastUserQuestion = it }, { draft = it }, { askJob = it }, api,
                                InterestEngine.deepExplainQuestion(context, topic = topic),
                                true,
                            )
                        },
                        onExpandGlossary = { term, definition ->
                            send(
                                messages, scope, asking, { asking = it }, context,
                                { lastUserQuestion = it }, { draft = it }, { askJob = it }, api,
                                InterestEngine.glossaryExpandQuestion(context, term, definition),
                                true,
                            )
                        },
                    )
                }
                // The thinking card stays below the streaming placeholder until send sets asking
                // back to false.
                if (asking) {
                    item {
                        GlassCard(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                L10n.t(context, "ai_thinking"),
                                color = ZybColors.textSecondary,
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LocalAppearancePalette.current.card.copy(alpha = 0.96f))
                    .border(
                        1.dp,
                        Brush.horizontalGradient(
                            listOf(
                                Color.White.copy(alpha = 0.9f),
                                ZybColors.gold.copy(alpha = 0.35f),
                                ZybColors.primary.copy(alpha = 0.15f),
                            ),
                        ),
                        RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp),
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Editing is blocked while asking, which matches the asking guard in send.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f).guideAnchor("aiInput"),
                    enabled = !asking,
                    textStyle = TextStyle(color = ZybColors.textPrimary, fontSize = 15.sp),
                    placeholder = { Text(L10n.t(context, "ai_input_hint")) },
                    maxLines = 4,
                    shape = RoundedCornerShape(14.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = ZybColors.textPrimary,
                        unfocusedTextColor = ZybColors.textPrimary,
                        disabledTextColor = ZybColors.textSecondary,
                        cursorColor = ZybColors.primary,
                        focusedBorderColor = ZybColors.primary,
                        unfocusedBorderColor = ZybColors.border,
                        disabledBorderColor = ZybColors.border,
                        focusedContainerColor = LocalAppearancePalette.current.card,
                        unfocusedContainerColor = ZybColors.pageBgMid,
                        disabledContainerColor = ZybColors.pageBgMid,
                    ),
                )
                // The stop button takes the place of send while an ask runs.
                if (asking) {
                    IconButton(
                        onClick = {
                            cancelAsk(messages, askJob, { askJob = it }, { asking = it }, context)
                        },
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFEF4444)),
                    ) {
                        Icon(Icons.Default.Stop, contentDescription = L10n.t(context, "stop"), tint = Color.White)
                    }
                } else {
                    IconButton(
                        enabled = draft.isNotBlank(),
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(ZybColors.accentBrush)
                            .guideAnchor("aiSend"),
                        onClick = {
                            send(
                                messages, scope, asking, { asking = it }, context,
                                { lastUserQuestion = it }, { draft = it }, { askJob = it }, api, draft,
                            )
                        },
                    ) {
                        Icon(Icons.Default.Send, contentDescription = L10n.t(context, "ai_input_hint"), tint = Color.White)
                    }
                }
            }
        }

        // It is drawn last in the Box, so it sits above the chat column.
        CloudFloatGuideOverlay(
            pageKey = "android-ai",
            steps = CloudGuideCatalog.aiSteps,
            visible = showGuide,
            onDismiss = { showGuide = false },
        )
    }
}

/**
 * Stops any running ask and leaves a cancelled note in the chat. A cancelled note is appended on
 * every call, even when no job was running.
 */
private fun cancelAsk(
    messages: SnapshotStateList<ChatMsg>,
    askJob: Job?,
    setAskJob: (Job?) -> Unit,
    setAsking: (Boolean) -> Unit,
    context: Context,
) {
    // A cancelled job does not reach the reset at the end of send when cancellation interrupts its
    // stream call, so asking and askJob are reset here directly.
    askJob?.cancel()
    setAskJob(null)
    setAsking(false)
    val lastAi = messages.lastOrNull()
    // The placeholder is removed only if it is still the last message and has no text. If chunks
    // had already arrived, that partial reply stays, and the cancelled note follows it.
    if (lastAi != null && lastAi.role == "ai" && lastAi.text.isBlank()) {
        messages.removeAt(messages.lastIndex)
    }
    messages.add(ChatMsg("ai", L10n.t(context, "ai_cancelled")))
    if (ApiConfig.supportsHistory(context)) {
        AiChatSessionStore.save(context, messages)
    }
}

/**
 * Adds one user question and then produces one AI reply: a local one right away, or a streamed one
 * in a coroutine with a fallback.
 */
private fun send(
    messages: SnapshotStateList<ChatMsg>,
    scope: kotlinx.coroutines.CoroutineScope,
    asking: Boolean,
    setAsking: (Boolean) -> Unit,
    context: Context,
    setLastUserQuestion: (String) -> Unit,
    setDraft: (String) -> Unit,
    setAskJob: (Job?) -> Unit,
    client: ApiClient,
    question: String,
    forceLocalReply: Boolean = false,
) {
    val q = question.trim()
    // The asking value given here is the caller's snapshot, so only one ask runs at a time. A
    // repeat tap while asking does nothing.
    if (q.isEmpty() || asking) return
    // The user message, the last-question state and the cleared draft are all set before any reply
    // is produced, so the question shows at once.
    messages.add(ChatMsg("user", q))
    setLastUserQuestion(q)
    setDraft("")
    setAsking(true)

    if (forceLocalReply) {
        // This runs synchronously, so asking is true only for a moment and the thinking card never
        // appears on this path.
        messages.add(localReplyPayload(context, q).toChatMsg())
        setAsking(false)
        if (ApiConfig.supportsHistory(context)) {
            AiChatSessionStore.save(context, messages)
        }
        return
    }

    // The context is built once, before launching. The same value goes to the stream and, if the
    // stream fails, to the resolver fallback.
    val askContext = AiAskContext.of(context)
    setAskJob(
        scope.launch {
            // This is the index the placeholder will take, read before the add. With 4 messages,
            // streamId is 4.
            val streamId = messages.size
            messages.add(ChatMsg("ai", ""))
            val gotReply = client.aiAskStream(
                question = q,
                context = askContext,
                onChunk = { partial ->
                    if (streamId < messages.size) {
                        messages[streamId] = messages[streamId].copy(text = partial)
                    }
                },
                onResolved = { payload ->
                    if (streamId < messages.size) {
                        // The final payload overwrites the streamed text and adds the callout,
                        // action, route items, suggestions and feedback fields in one assignment.
                        messages[streamId] = messages[streamId].copy(
                            text = payload.reply,
                            calloutLabel = payload.calloutLabel,
                            calloutText = payload.calloutText,
                            actionLabel = payload.actionLabel,
                            actionTarget = payload.actionTarget,
                            routeItems = payload.routeItems,
                            askSuggestions = payload.askSuggestions,
                            recommendFeedbackTag = payload.recommendFeedbackTag,
                            recommendFeedbackId = payload.recommendFeedbackId,
                            usedHistory = payload.usedHistory,
                        )
                    }
                },
            )
            // A null result leads to the fallback. The placeholder is removed only if it is still
            // last, blank and has no route items, so partly streamed text stays.
            if (gotReply == null) {
                val idx = messages.lastIndex
                if (
                    idx >= 0 &&
                    messages[idx].role == "ai" &&
                    messages[idx].text.isBlank() &&
                    messages[idx].routeItems.isEmpty()
                ) {
                    messages.removeAt(idx)
                }
                val fallback = if (isOffline(context)) {
                    localReplyPayload(context, q)
                } else {
                    // The context is added as a labelled block after two newlines. For question
                    // "x" and context "y", the resolver gets "x\n\n[本地上下文]\ny". An empty context
                    // adds nothing.
                    val localContext = if (askContext.isNotEmpty()) "\n\n[本地上下文]\n$askContext" else ""
                    AiAskResolver.resolve(context, q + localContext)
                }
                messages.add(fallback.toChatMsg())
            }
            // These resets and the save run after both a successful stream and a fallback.
            setAsking(false)
            setAskJob(null)
            if (ApiConfig.supportsHistory(context)) {
                AiChatSessionStore.save(context, messages)
            }
        },
    )
}
