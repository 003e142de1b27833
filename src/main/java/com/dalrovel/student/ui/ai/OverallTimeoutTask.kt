/*
 * Ends the ask when the overall time limit is reached, returning partial text when there is some.
 */
package com.dalrovel.student.ui.ai

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

/** 整体超时任务：取已累积内容回退或返回错误 */
internal class OverallTimeoutTask(
    private val accumulated: StringBuilder,
    private val done: AtomicBoolean,
    private val cont: CancellableContinuation<String>
) : Runnable {
    override fun run() {
        val s = accumulated.toString()
        // Partial text wins: "Hel" resumes with "Hel", while "" or "  " fails; if the ask already
        // ended, both calls do nothing but the socket is still closed below.
        if (s.isNotBlank()) finishOk(done, cont, s)
        else finishErr(done, cont, Exception("流式回答超时"))
        AiStreamClient.active?.close(1000, "timeout")
    }
}
