/*
 * Cancels the polling job kept in shared state when the owning DisposableEffect is disposed.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

internal class PollJobDisposable(private val pollJobState: MutableState<Job?>) : DisposableEffectResult {
    /**
     * A null job means there is nothing to cancel.
     */
    override fun dispose() { pollJobState.value?.cancel() }
}
