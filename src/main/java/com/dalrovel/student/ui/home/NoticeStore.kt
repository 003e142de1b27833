/*
 * Keeps the notice read, pushed and popup markers, plus a push-initialized flag, in one private
 * SharedPreferences file, and fetches notices for the saved stage. Each id set is read whole,
 * merged by add and written back whole, so every call rereads preferences and nothing is cached in
 * memory. Callers pass the list from load to unreadCount, or check single ids against the sets.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import android.content.SharedPreferences
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.StudentStageStore
import org.json.JSONObject

/**
 * 公告「已读 / 已推送 / 已弹出」的纯本地状态。
 *
 * 三个独立的 id 集合（各自封顶 300，防无界增长）：
 *  - read：已读公告的 id；未读数 = 拉到的公告总数 − 在 read 里的条数。
 *  - pushed：已推送过的公告 id。
 *  - popup：已弹过的公告 id。
 */
object NoticeStore {
    private const val PREFS = "zyb_notice"

    private fun noticePrefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun get(ctx: Context, k: String): Set<String> =
        noticePrefs(ctx).getStringSet(k, emptySet()) ?: emptySet()

    /** 往某个 Set 里追加 id，并裁到最近 300 条。 */
    private fun add(ctx: Context, k: String, ids: Collection<String>) {
        if (ids.isEmpty()) return
        // Removing the ids first and then appending them puts them last, so takeLast(300) keeps
        // them; for example 299 stored ids plus 2 new ones gives 301, and one earlier entry is
        // dropped.
        val merged = (get(ctx, k) - ids.toSet() + ids).toList().takeLast(300).toSet()
        // A new Set is stored rather than the one getStringSet returned, and apply writes it
        // asynchronously.
        noticePrefs(ctx).edit().putStringSet(k, merged).apply()
    }

    /* ---- 已读 ---- */
    fun isRead(ctx: Context, id: String): Boolean = id in get(ctx, "read")
    fun markRead(ctx: Context, ids: Collection<String>) = add(ctx, "read", ids)

    /** 未读数：拉到的公告里，id 不在 read 集合里的条数。 */
    fun unreadCount(ctx: Context, list: List<SiteNotice>): Int {
        val read = get(ctx, "read")
        // Read ids missing from list do not change the count, and an empty list gives 0.
        return list.count { it.id !in read }
    }

    /* ---- 弹窗 ---- */
    fun popupSeen(ctx: Context, id: String): Boolean = id in get(ctx, "popup")
    fun markPopup(ctx: Context, id: String) = add(ctx, "popup", listOf(id))

    /* ---- 系统推送 ---- */
    fun pushed(ctx: Context): Set<String> = get(ctx, "pushed")
    fun markPushed(ctx: Context, ids: Collection<String>) = add(ctx, "pushed", ids)
    fun pushInitialized(ctx: Context): Boolean =
        noticePrefs(ctx).getBoolean("push_init", false)
    fun setPushInitialized(ctx: Context) =
        noticePrefs(ctx).edit().putBoolean("push_init", true).apply()

    /** 取当前对象阶段；未选阶段或为 unknown → null。 */
    fun stage(ctx: Context): String? =
        StudentStageStore.load(ctx).stage.takeIf { it.isNotBlank() && it != "unknown" }

    /**
     * 拉最新公告（siteContentList notice）。取不到 → 空列表。
     */
    suspend fun load(api: ApiClient, ctx: Context): List<SiteNotice> = runCatching {
        // Any failure in the request or parsing yields an empty list, and entries that parse
        // rejects are skipped.
        api.siteContentList("notice", stage(ctx)).mapNotNull { SiteNotice.parse(it) }
    }.getOrElse { emptyList() }
}
