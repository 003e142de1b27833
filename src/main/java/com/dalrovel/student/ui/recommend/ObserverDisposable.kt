/*
 * Turns lifecycle resumes into Compose state. rememberResumeCount adds an observer to the current
 * LifecycleOwner inside a DisposableEffect, and that observer bumps a remembered counter on each
 * ON_RESUME. ObserverDisposable, the effect's result, removes the observer when the effect leaves
 * composition or restarts.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Keeps the very observer instance that was added, so dispose detaches exactly that one.
 */
private class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Counts ON_RESUME events of the current lifecycle owner. The first resume after entering gives 1,
 * so callers treat a value above 1 as "resumed again".
 */
@Composable
fun rememberResumeCount(): Int {
    val owner = LocalLifecycleOwner.current
    var count by remember { mutableIntStateOf(0) }
    // Keyed on owner, so a new owner detaches the old observer first, while the remembered count
    // carries on without reset.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) count++ }
        owner.lifecycle.addObserver(observer)
        ObserverDisposable(owner, observer)
    }
    return count
}
