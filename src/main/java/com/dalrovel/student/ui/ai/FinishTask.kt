/*
 * Resumes the ask with the full text through finishOk when run. Posted without delay on the main
 * Handler, it runs after any DeltaTask already queued there. It does nothing if the ask has
 * already ended.
 */
package com.dalrovel.student.ui.ai

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

/** 完成回答任务 */
internal class FinishTask(
    private val full: String,
    private val done: AtomicBoolean,
    private val cont: CancellableContinuation<String>
) : Runnable {
    override fun run() {
        finishOk(done, cont, full)
    }
}
