package com.dalrovel.student.ui.legal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readPageIndex(state: MutableIntState): Int = state.intValue

private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readString(state: MutableState<String>): String = state.value

private fun writePageIndex(state: MutableIntState, value: Int) { state.intValue = value }

private fun writeLegal(state: MutableState<RemoteLegal?>, value: RemoteLegal) { state.value = value }

internal fun writeString(state: MutableState<String>, value: String) { state.value = value }

private fun onPageClick(index: Int, scope: CoroutineScope, state: MutableIntState, sections: List<LegalSection>, scrollState: ScrollState) {
    // The index is written before the launch, so the selection changes at once even if the scroll
    // animation is cancelled.
    writePageIndex(state, index)
    scope.launch {
        // The divisor is size + 1, so the target never reaches the very end. With 3 sections,
        // index 1 gives 1 / 4 = 0.25 of the scroll range.
        val sectionRatio = index.toFloat() / (sections.size + 1f)
        // When the content fits and maxValue is 0, the range becomes 1 and any target truncates to
        // 0.
        val estimateHeight = scrollState.maxValue.toFloat().coerceAtLeast(1f)
        scrollState.animateScrollTo((estimateHeight * sectionRatio).toInt())
    }
}

private fun onContinueClick(scope: CoroutineScope, onBackProvider: (() -> Unit)?, onBack: () -> Unit, hasReachedBottomState: MutableState<Boolean>, buttonLiftAnim: Animatable<Float, AnimationVector1D>, hasReachedBottomFlag: MutableState<Boolean>) {
    if (!readBoolean(hasReachedBottomState)) {
            // Not read to the end yet: nudge the button instead of leaving
            scope.launch {
                buttonLiftAnim.animateTo(8f, animationSpec = tween(180))
                buttonLiftAnim.animateTo(0f, animationSpec = tween(180))
                // This runs only after both 180 ms steps finish, so cancelling the scope leaves
                // the flag unset.
                hasReachedBottomFlag.value = true
            }
            return
        }
        // onBack runs only when onBackProvider is null.
        onBackProvider?.invoke() ?: onBack()
}

@Composable
private fun legalHighScreenEntry(title: String, subtitle: String, updatedAt: String, metaLine: String, sections: List<LegalSection>, isPrivacy: Boolean, onBack: (() -> Unit)?, showActions: Boolean, onAgree: () -> Unit) {
    LegalHighScreen(title, subtitle, updatedAt, metaLine, sections, isPrivacy, onBack, showActions, onAgree)
}

@Composable
private fun legalTextScreenEntry(title: String, updatedAt: String, isPrivacy: Boolean, onBack: () -> Unit, loadRemote: ApiClient, onReload: () -> Unit) {
    LegalTextScreen(title, updatedAt, isPrivacy, onBack, loadRemote, onReload)
}

@Composable
private fun privacyConsentScreenEntry(onAgree: () -> Unit, onViewLimited: () -> Unit, onViewPrivacy: () -> Unit, onBack: () -> Unit) {
    PrivacyConsentScreen(onAgree, onViewLimited, onViewPrivacy, onBack)
}
