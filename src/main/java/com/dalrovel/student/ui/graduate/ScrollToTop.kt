/*
 * Animates the scroll position back to zero, the top of the content.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.foundation.ScrollState

internal suspend fun ScrollState.scrollToTop() = animateScrollTo(0)
