/*
 * Cleans up a pending ask when its coroutine is cancelled. It removes both timeouts and marks the
 * run done, so queued tasks and later finishes do nothing, then closes the socket.
 */
package com.dalrovel.student.ui.ai

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.WebSocket

/** 协程取消回调：清理所有超时并关闭 WebSocket */
internal class CancelHandler(
    private val done: AtomicBoolean,
    private val ws: WebSocket,
    private val firstByteHolder: Array<Runnable?>,
    private val mainHandler: Handler,
    private val overallTimeout: Runnable
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        clearTimeouts(firstByteHolder, mainHandler, overallTimeout)
        done.set(true)
        ws.close(1000, "cancel")
        // The identity check leaves a newer ask's socket in active untouched.
        if (AiStreamClient.active === ws) AiStreamClient.active = null
    }
}
