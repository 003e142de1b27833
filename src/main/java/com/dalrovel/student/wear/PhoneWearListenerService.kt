/*
 * Receives data items and messages from the paired watch through the Wearable Data Layer and acts
 * on each by its path. Reminder settings can arrive either as a data item or as a message, and
 * both go through applyReminder, which stores them in NotifyPrefs and pushes the result back to
 * the watch. Questions go to ApiClient.aiAsk, and the answer returns to the sending node on
 * "/zyb/answer". Route requests become a phone notification, context requests trigger an immediate
 * push, and unknown paths are ignored.
 */
package com.dalrovel.student.wear

import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyChannels
import com.dalrovel.student.notify.NotifyPrefs
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * 接收手表发来的指令:
 *  - 提醒设置同步
 *  - 手表端发起的"AI 提问"（转发到云端 AI, 结果回传手表）
 *  - 手表"在手机上打开"的路由跳转
 */
class PhoneWearListenerService : WearableListenerService() {
    /**
     * Only changed items on "/zyb/setReminder" are handled. An item with no "json" string is
     * skipped, and a payload that fails to parse is dropped without an error.
     */
    override fun onDataChanged(events: DataEventBuffer) {
        for (ev in events) {
            if (ev.type != DataEvent.TYPE_CHANGED) continue
            val path = ev.dataItem.uri.path
            if (path == "/zyb/setReminder") {
                val json =
                    DataMapItem.fromDataItem(ev.dataItem)
                        .dataMap.getString("json") ?: continue
                runCatching { applyReminder(JSONObject(json)) }
            }
        }
    }

    override fun onMessageReceived(event: MessageEvent) {
        // An unparsable payload becomes an empty object, so every optString returns "". For
        // "/zyb/setReminder" that means every stored setting is kept.
        val o = runCatching { JSONObject(String(event.data, Charsets.UTF_8)) }.getOrDefault(JSONObject())
        when (event.path) {
            "/zyb/needContext" -> {
                // 手表请求上下文时立即推送一次
                runBlocking { PhoneWearBridge.pushNow(applicationContext) }
            }
            "/zyb/ask" -> {
                val id = o.optString("id")
                val q = o.optString("q")
                // A blank question gets no reply at all, unlike a failed AI call, which still
                // sends an empty answer.
                if (q.isBlank()) return
                val src = event.sourceNodeId
                val appCtx = applicationContext
                // Run the AI call on the listener thread so the service stays alive until the reply
                // is sent. Any failure becomes an empty answer, so the asking node still gets a reply
                // carrying its id.
                runBlocking {
                    val ans = runCatching {
                        // A blank or absent locale is passed as null rather than "".
                        ApiClient(appCtx, TokenStore(appCtx)).aiAsk(q, o.optString("locale").ifBlank { null })
                    }.getOrNull() ?: ""
                    runCatching {
                        Wearable.getMessageClient(appCtx)
                            .sendMessage(src, "/zyb/answer",
                                JSONObject().put("id", id).put("answer", ans).toString().toByteArray(Charsets.UTF_8))
                            .await()
                    }
                }
            }
            "/zyb/setReminder" -> applyReminder(o)
            "/zyb/openRoute" -> {
                val route = o.optString("route")
                if (route.isNotBlank()) {
                    // With no title in the payload, the notification uses a localized fallback
                    // title.
                    val title = o.optString("title").ifBlank { L10n.tz(this, "来自手表") }
                    NotifyChannels.post(
                        this, ID_OPEN,
                        NotifyChannels.builder(this, "study_reminder", title,
                            L10n.tz(this, "点击在手机上打开"), route, ID_OPEN)
                    )
                }
            }
            else -> Unit
        }
    }

    /**
     * Each missing key keeps its stored value; for example, {"hour":7} changes only the hour, and
     * minute, enabled and reportEnabled stay as they were.
     */
    private fun applyReminder(o: JSONObject) {
        NotifyPrefs.setDaily(
            this,
            o.optBoolean("enabled", NotifyPrefs.dailyEnabled(this)),
            o.optInt("hour", NotifyPrefs.dailyHour(this)),
            o.optInt("minute", NotifyPrefs.dailyMinute(this)),
        )
        NotifyPrefs.setReportEnabled(this, o.optBoolean("reportEnabled", NotifyPrefs.reportEnabled(this)))
        // 把更新后的设置回推给手表
        PhoneWearBridge.push(this)
    }

    /**
     * Every open-route notification is posted under this one id.
     */
    companion object { private const val ID_OPEN = 1201 }
}
