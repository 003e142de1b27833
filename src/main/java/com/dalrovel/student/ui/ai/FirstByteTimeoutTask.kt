/*
 * Fails the ask with a first-byte timeout error if it runs before any text has arrived and before
 * any other ending, then closes the active socket.
 */
package com.dalrovel.student.ui.ai

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

/** 首包超时任务：若无任何内容到达则报错 */
internal class FirstByteTimeoutTask(
    private val accumulated: StringBuilder,
    private val done: AtomicBoolean,
    private val cont: CancellableContinuation<String>
) : Runnable {
    override fun run() {
        // isEmpty, not isBlank: even a whitespace-only fragment counts as content and suppresses
        // this error.
        if (accumulated.isEmpty() && !done.get()) {
            finishErr(done, cont, Exception("流式首包超时"))
            AiStreamClient.active?.close(1000, "first-byte-timeout")
        }
    }
}
