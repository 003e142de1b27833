package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the owner stops calling this observer.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
