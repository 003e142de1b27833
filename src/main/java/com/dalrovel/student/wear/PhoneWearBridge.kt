/*
 * Builds a JSON snapshot of the phone's login, profile, interest-test progress, recent tasks and
 * reports, and reminder settings, and writes it as one Wearable Data Layer item. push schedules
 * the write on a background IO scope and ends in pushNow, which calls buildContext and then the
 * data client. noteTask and updateTask keep a small task list in SharedPreferences and call push
 * after each change. buildContext reads that list again and puts the tasks ahead of stored
 * reports, so the watch sees work that is still processing.
 */
package com.dalrovel.student.wear

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.dalrovel.student.data.ReportStore
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyPrefs
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.home.HomeCompleteness
import com.dalrovel.student.ui.home.HomeProfileSnapshot
import com.dalrovel.student.ui.interest.InterestEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashSet

/**
 * 手机 -> 手表的数据通道（Wearable Data Layer）。
 *
 * 一条 DataItem 承载整份快照（资料完整度/测试进度/最近报告/提醒）：
 *  1. 体积：只放精简字段，报告最多 5 条。
 *  2. 频率：短窗口内多次变更只算一次（debounce）。
 *  3. 写入：用 PutDataMapRequest 配 setUrgent。
 * 写入失败被 runCatching 吞掉，只影响该次同步。
 */
object PhoneWearBridge {

    const val PATH_CONTEXT = "/zyb/context"           // 手机->手表：整份快照
    const val PATH_NEED_CONTEXT = "/zyb/needContext"
    const val PATH_ASK = "/zyb/ask"
    const val PATH_ANSWER = "/zyb/answer"
    const val PATH_OPEN_ROUTE = "/zyb/openRoute"
    const val PATH_SET_REMINDER = "/zyb/setReminder"

    /**
     * The preferences file and key hold the task list as one JSON array string.
     */
    private const val PREFS = "zyb_wear_tasks"
    private const val K_TASKS = "tasks_v1"

    /**
     * SupervisorJob keeps the scope usable after a push job fails or is cancelled, so later pushes
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the most recently scheduled push. push reads and replaces it only under
     * synchronized(this).
     */
    private var pending: Job? = null

    /** 请求把最新手机状态推给手表。可在任何线程调用；600ms 内多次调用合并为一次。 */
    fun push(ctx: Context) {
        // Only the application context is captured, so the delayed coroutine does not keep a
        // short-lived context alive.
        val app = ctx.applicationContext
        synchronized(this) {
            // Each call cancels the job still waiting in delay, so only the last call runs. For
            // example, calls at 0ms and 400ms give one write at about 1000ms.
            pending?.cancel()
            pending = scope.launch {
                delay(600)
                pushNow(app)
            }
        }
    }

    /** 立即构建并写入 DataItem。 */
    suspend fun pushNow(ctx: Context) {
        // If building the snapshot throws, nothing is written and the watch keeps the previous
        // item.
        val payload = runCatching { buildContext(ctx).toString() }.getOrNull() ?: return
        runCatching {
            val req = PutDataMapRequest.create(PATH_CONTEXT).apply {
                dataMap.putString("json", payload)
            }.asPutDataRequest().setUrgent()
            // await suspends until the Play Services task finishes. Its exception is caught by the
            // enclosing runCatching.
            Wearable.getDataClient(ctx).putDataItem(req).await()
        }
    }

    // ============================================================
    // 任务队列（手机自己维护，把「刚提交正在生成」这态也扩散给手表）
    // ============================================================

    /** 入队一个刚提交的 taskId，最多保留 5 条。 */
    fun noteTask(ctx: Context, taskId: String, kind: String, title: String) {
        if (taskId.isBlank()) return
        // Any entry with the same taskId is removed first, so noting a task again moves it to the
        // front instead of duplicating it.
        val list = tasks(ctx).filterNot { it.optString("taskId") == taskId }.toMutableList()
        val item = JSONObject().put("taskId", taskId).put("kind", kind).put("title", title)
            .put("status", "processing").put("progress", 0).put("createdAt", System.currentTimeMillis() / 1000.0)
        list.add(0, item)
        // New items go to index 0, so take(5) drops the oldest. A sixth task evicts the first one
        // noted.
        saveTasks(ctx, list.take(5))
        push(ctx)
    }

    /** 改进度后调用；状态与进度未变则不写。 */
    fun updateTask(ctx: Context, taskId: String, status: String, progress: Int) {
        val list = tasks(ctx)
        // An unknown taskId returns here with no write and no push.
        val t = list.firstOrNull { it.optString("taskId") == taskId } ?: return
        if (t.optString("status") == status && t.optInt("progress") == progress) return
        // The JSONObject inside list is changed in place, then the whole list is saved back in the
        // same order.
        t.put("status", status).put("progress", progress.coerceIn(0, 100))
        saveTasks(ctx, list)
        push(ctx)
    }

    /**
     * A missing key or unparsable JSON gives an empty list. Array elements that are not objects
     * are skipped.
     */
    private fun tasks(ctx: Context): List<JSONObject> {
        val raw = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(K_TASKS, null) ?: return emptyList()
        return runCatching {
            val arr = org.json.JSONArray(raw)
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        }.getOrDefault(emptyList())
    }

    private fun saveTasks(ctx: Context, list: List<JSONObject>) {
        val buf = org.json.JSONArray(); list.forEach { buf.put(it) }
        // apply updates the in-memory preferences at once, so the buildContext run after the
        // debounce already sees the change.
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(K_TASKS, buf.toString()).apply()
    }

    // ============================================================
    // 快照构建（控制体积：轻字段 + 截断最近报告）
    // ============================================================

    private fun buildContext(ctx: Context): JSONObject {
        val ts = TokenStore(ctx)
        val logged = ts.isLoggedIn()
        val snap = HomeProfileSnapshot.capture(ctx, ts)
        val draft = InterestEngine.loadDraft(ctx)
        // With no draft, both counts are 0. A draft whose second value is 12 against 10 questions
        // is reported as 10 of 10.
        val total = draft?.let { InterestEngine.questions(it.first).size } ?: 0
        val done = draft?.second?.coerceAtMost(total) ?: 0

        // 本地任务 + 最近报告，合计最多 5 条（任务优先，按 taskId 去重）
        val reports = JSONArray()
        // The set is shared by both loops, so a stored report with the same taskId as a local task
        // is skipped.
        val seen = HashSet<String>()
        // When logged out, the reports array stays empty.
        if (logged) {
            tasks(ctx).forEach { t ->
                if (reports.length() >= 5) return@forEach
                val id = t.optString("taskId"); if (seen.add(id)) reports.put(t)
            }
            ReportStore.list(ctx).forEach { rep ->
                if (reports.length() >= 5) return@forEach
                if (seen.add(rep.taskId)) {
                    // A status of "SUCCESS" lowercases to success and gets progress 100. A blank
                    // status becomes processing with progress 0.
                    val st = rep.status.lowercase().ifBlank { "processing" }
                    reports.put(
                        JSONObject().put("taskId", rep.taskId).put("title", rep.title)
                            .put("status", st).put("kind", "recommend")
                            .put("progress", if (st == "completed" || st == "success") 100 else 0)
                            .put("createdAt", rep.createdAt / 1000.0)
                    )
                }
            }
        }

        // token is empty when logged out, the stageName placeholder is sent as an empty string,
        // and a null age becomes 0. ts is in milliseconds, while createdAt values are in seconds.
        return JSONObject()
            .put("v", 1)
            .put("token", if (logged) ts.token() ?: "" else "")
            .put("loggedIn", logged)
            .put("locale", AppAppearancePrefs.locale(ctx).code)
            .put("ttsVoice", AppAppearancePrefs.ttsVoice(ctx).code)
            .put("ttsRate", AppAppearancePrefs.ttsRate(ctx).code)
            .put("stageName", snap.stageName.takeIf { it != "未定学段" } ?: "")
            .put("age", snap.age ?: 0)
            .put("completeness", when (snap.completeness) {
                HomeCompleteness.Empty -> "empty"
                HomeCompleteness.HobbiesOnly -> "hobbiesOnly"
                HomeCompleteness.Tested -> "tested"
                HomeCompleteness.HasReport -> "hasReport"
            })
            .put("interestDone", done).put("interestTotal", total)
            .put("reports", reports)
            .put("reminder", JSONObject()
                .put("enabled", NotifyPrefs.dailyEnabled(ctx))
                .put("hour", NotifyPrefs.dailyHour(ctx)).put("minute", NotifyPrefs.dailyMinute(ctx))
                .put("reportEnabled", NotifyPrefs.reportEnabled(ctx)))
            .put("ts", System.currentTimeMillis())
    }
}
