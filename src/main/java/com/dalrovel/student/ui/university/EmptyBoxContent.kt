package com.dalrovel.student.ui.university

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/** Box content that draws nothing. */
internal val emptyBoxContent: @Composable BoxScope.() -> Unit = {}
