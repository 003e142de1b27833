package com.dalrovel.student.ui.ai

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.speech.AppSpeechManager
import com.dalrovel.student.ui.interest.InterestEngine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private fun readDraft(state: MutableState<String>): String = state.value

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun readOtherFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setOtherFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText(state: MutableState<String>): String = state.value

private fun readQuestion(state: MutableState<String>): String = state.value

private fun readAskJob(state: MutableState<Job?>): Job? = state.value

private fun readQuickStage(state: MutableState<AiQuickStage>): AiQuickStage = state.value

private fun persist(context: Context, list: SnapshotStateList<ChatMsg>) {
    AiChatSessionStore.save(context, list.toList())
}

private fun cancelAsk(
    list: SnapshotStateList<ChatMsg>,
    askJob: MutableState<Job?>,
    isLoading: MutableState<Boolean>,
    context: Context,
) {
    readAskJob(askJob)?.cancel()
    setAskJob(askJob, null)
    AiStreamClient.cancel()
    setLoading(isLoading, false)
    AppSpeechManager.stop()
    val last = list.lastOrNull()
    if (last?.role == "ai" && last.text.isNullOrEmpty()) list.removeAt(list.lastIndex)
    persist(context, list)
}

private fun send(
    list: SnapshotStateList<ChatMsg>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    questionShown: MutableState<String>,
    context: Context,
    input: MutableState<String>,
    askJob: MutableState<Job?>,
    client: ApiClient,
    draft: String,
    fromRetry: Boolean = false,
) {
    val q = draft.trim()
    // A blank draft, or one sent while a reply is still loading, is ignored. Nothing is added or
    // persisted.
    if (q.isEmpty() || readLoading(isLoading)) return
    setQuestion(questionShown, q)
    // Drop trailing empty AI bubbles left by an earlier stopped or failed request, so the new
    // placeholder is the only one.
    while (list.lastOrNull()?.role == "ai" && list.lastOrNull()?.text.isNullOrBlank()) {
        list.removeAt(list.lastIndex)
    }
    if (!fromRetry) {
        list.add(ChatMsg("user", q))
    } else {
        // On retry the user message is already in the list. Only the previous AI answer is
        // replaced, not duplicated.
        val last = list.lastOrNull()
        if (last?.role == "ai") list.removeAt(list.lastIndex)
    }
    persist(context, list)
    setDraft(input, "")
    val askPrev = readAskJob(askJob)
    // Only one request runs at a time. Both the old job and its stream are stopped before the new
    // one starts.
    askPrev?.cancel()
    AiStreamClient.cancel()
    setAskJob(
        askJob,
        scope.launch {
            setLoading(isLoading, true)
            val locale = AppAppearancePrefs.locale(context)
            val langRule = L10n.aiReplyLanguageRule(locale)
            val prefix = InterestEngine.aiContextPrefix(context)
            val userContent = if (prefix.isBlank()) {
                q
            } else {
                val body = L10n.t(locale, "ai_user_question", q)
                prefix + "\n\n" + body
            }
            // Order is language rule, optional interest prefix, question, then the fixed layout
            // instruction, each separated by a blank line.
            val composedQuestion = langRule + "\n\n" + userContent +
                "\n\n【回答排版要求】请用清晰 Markdown 输出：用 ## 小标题分段；要点用 - 列表；关键结论加粗；段落之间空行；不要把全文挤成一大段。"
            val store = TokenStore(context)
            // Sender id: user id, then phone, then a time-based fallback
            val uid = store.userId().orEmpty().ifBlank { store.phone().orEmpty() }.ifBlank {
                "android_${System.currentTimeMillis()}"
            }
            list.add(ChatMsg("ai", ""))
            // The placeholder index is captured once. Every write checks it is still in range and
            // still an AI message, because a stop can remove it.
            val idx = list.lastIndex
            try {
                try {
                    try {
                        var full = AiStreamClient.ask(
                            context,
                            composedQuestion,
                            uid,
                            "companion",
                            locale.code,
                        ) { chunk ->
                            if (idx in list.indices && list[idx].role == "ai") {
                                val cur = list[idx].text
                                list[idx] = ChatMsg("ai", cur + chunk)
                            }
                        }.trim()
                        // A stream that ends with only whitespace falls back to the non-streaming
                        // answer.
                        if (full.isBlank()) full = client.aiAsk(composedQuestion, locale.code)
                        if (idx in list.indices) list[idx] = ChatMsg("ai", full)
                    } catch (e: CancellationException) {
                        // Rethrown so a user stop reaches the outer handler instead of triggering
                        // the fallback request.
                        throw e
                    } catch (e: Exception) {
                        // Stream failed: ask the non-streaming endpoint instead
                        val full = client.aiAsk(composedQuestion, locale.code)
                        if (idx in list.indices) list[idx] = ChatMsg("ai", full) else list.add(ChatMsg("ai", full))
                    }
                    persist(context, list)
                } catch (e: CancellationException) {
                    AiStreamClient.cancel()
                    // Partial streamed text is kept on stop. Only an empty bubble is removed.
                    if (idx in list.indices && list[idx].text.isBlank()) list.removeAt(idx)
                    persist(context, list)
                    Toast.makeText(context, L10n.t(context, "ai_stopped"), Toast.LENGTH_SHORT).show()
                } catch (t: Exception) {
                    // The error text becomes the AI bubble, so the failure stays in the saved
                    // history.
                    val msg = t.message ?: L10n.t(context, "common_network_fail")
                    if (idx in list.indices) list[idx] = ChatMsg("ai", msg) else list.add(ChatMsg("ai", msg))
                    persist(context, list)
                }
            } finally {
                // Runs on success, stop and failure, so loading never stays stuck on.
                setLoading(isLoading, false)
                setAskJob(askJob, null)
            }
        },
    )
}
