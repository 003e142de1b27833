/*
 * Wraps one text fragment so it can be posted to the main-thread Handler and handed to onDelta
 * there.
 */
package com.dalrovel.student.ui.ai

/** 增量文本推送任务 */
internal class DeltaTask(
    private val onDelta: (String) -> Unit,
    private val content: String
) : Runnable {
    override fun run() = onDelta(content)
}
