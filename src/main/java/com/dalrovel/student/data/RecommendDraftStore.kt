/*
 * Stores at most one RecommendDraft as a JSON string under a single SharedPreferences key, so each
 * save replaces the previous draft and clear removes it. Both load and save skip drafts that are
 * not meaningful, so a blank form is never written or restored.
 */
package com.dalrovel.student.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object RecommendDraftStore {

    private const val PREFS = "zyb_recommend"
    private const val KEY = "draft_v1"

    fun load(context: Context): RecommendDraft? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY, null) ?: return null
        // If the stored string fails to parse, load returns null instead of throwing. Missing
        // fields fall back to blank strings, empty lists, step 1 and the current time.
        return runCatching {
            val o = JSONObject(raw)
            RecommendDraft(
                province = o.optString("province"),
                score = o.optString("score"),
                subjectTrack = o.optString("subjectTrack"),
                electives = o.optJSONArray("electives").toStringList(),
                regions = o.optJSONArray("regions").toStringList(),
                interests = o.optJSONArray("interests").toStringList(),
                step = o.optInt("step", 1),
                updatedAt = o.optLong("updatedAt", System.currentTimeMillis())
            )
        }.getOrNull()?.takeIf { it.isMeaningful }
    }

    fun save(context: Context, draft: RecommendDraft) {
        // An empty draft returns without touching storage, so an earlier meaningful draft is kept.
        if (!draft.isMeaningful) return
        // updatedAt is set to the save time, not the draft's own value.
        val o = JSONObject()
            .put("province", draft.province)
            .put("score", draft.score)
            .put("subjectTrack", draft.subjectTrack)
            .put("electives", JSONArray(draft.electives))
            .put("regions", JSONArray(draft.regions))
            .put("interests", JSONArray(draft.interests))
            .put("step", draft.step)
            .put("updatedAt", System.currentTimeMillis())
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, o.toString())
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY)
            .apply()
    }

    private fun JSONArray?.toStringList(): List<String> {
        this ?: return emptyList()
        // Blank entries are dropped, so ["物理", ""] loads as ["物理"].
        return (0 until length()).mapNotNull { i -> optString(i).takeIf { it.isNotBlank() } }
    }
}
