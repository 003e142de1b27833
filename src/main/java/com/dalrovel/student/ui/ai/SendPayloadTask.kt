/*
 * Sends a JSON payload as one text frame when it runs.
 */
package com.dalrovel.student.ui.ai

import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.WebSocket
import org.json.JSONObject

/** 发送载荷任务 */
internal class SendPayloadTask(
    private val done: AtomicBoolean,
    private val webSocket: WebSocket,
    private val payload: JSONObject
) : Runnable {
    override fun run() {
        // Skipped once done is set, for example after a timeout or cancellation that happened
        // before this task ran.
        if (!done.get()) webSocket.send(payload.toString())
    }
}
