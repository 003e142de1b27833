package com.dalrovel.student.ui.legal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun shakeAndClearToast(shake: Animatable<Float, AnimationVector1D>, toast: MutableState<String?>) {
    toast.value = "请先勾选同意后继续"
    // Snap to 0 first so a repeated call restarts the shake from rest.
    shake.snapTo(0f)
    shake.animateTo(-6f, animationSpec = tween(60))
    shake.animateTo(6f, animationSpec = tween(60))
    shake.animateTo(0f, animationSpec = tween(60))
    delay(1600)
    toast.value = null
}

private suspend fun scrollToSection(scroll: ScrollState, index: Int, sections: List<LegalSection>) {
    // 简化：按段落索引比例估算滚动位置。
    val total = (sections.size + 1).toFloat()
    // With 3 sections, index 0 scrolls to 1/4 of maxValue and index 2 to 3/4, so the very end is
    // never reached.
    val ratio = (index + 1f) / total
    val target = (ratio * scroll.maxValue).toInt()
    scroll.animateScrollTo(target)
}
