/*
 * Persists the AI chat history and the last chosen quick stage in one private SharedPreferences
 * file. Messages are stored as a JSON array string under a single key. save keeps only the newest
 * 60 messages, load rebuilds ChatMsg values from role and text, and clear removes the history but
 * keeps the stage.
 */
package com.dalrovel.student.ui.ai

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * 迪学宝 AI 本地会话存储。
 */
object AiChatSessionStore {
    /**
     * Upper bound on saved messages; older ones are dropped on save.
     */
    private const val MAX = 60
    private const val PREFS = "zyb_ai_chat"
    private const val KEY = "session_v1"
    private const val STAGE_KEY = "ai_quick_stage"

    /** 上次选择的快捷阶段（学前/小学/初中/高中） */
    fun loadQuickStage(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(STAGE_KEY, null)

    fun saveQuickStage(context: Context, stage: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(STAGE_KEY, stage).apply()
    }

    fun load(context: Context): List<ChatMsg> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // optString gives "" for a missing field; the stored createdAt is not read,
                    // and each loaded message gets a fresh id.
                    add(ChatMsg(o.optString("role"), o.optString("text")))
                }
            }
        } catch (_: Exception) {
            // Corrupt or non-array JSON yields an empty history instead of an exception.
            emptyList()
        }
    }

    fun save(context: Context, messages: List<ChatMsg>) {
        // With 75 messages, only the last 60 are written.
        val keep = if (messages.size > MAX) messages.takeLast(MAX) else messages
        val arr = JSONArray()
        // One timestamp in seconds is shared by every message in a single save.
        val createdAt = System.currentTimeMillis() / 1000.0
        for (m in keep) {
            arr.put(
                JSONObject()
                    .put("role", m.role)
                    .put("text", m.text)
                    .put("createdAt", createdAt),
            )
        }
        // Each save replaces the whole stored array; apply writes asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, arr.toString()).apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().remove(KEY).apply()
    }
}
