/*
 * Draws the resume editor's back arrow. With unsaved changes, a tap only sets the caller's
 * confirmLeave flag; otherwise it calls onBack at once.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable internal fun ResumeEditBackContent(
    dirty: Boolean,
    onBack: () -> Unit,
    confirmLeave: MutableState<Boolean>,
) {
    val backClick = remember(dirty, onBack) {
        {
            // onBack is skipped when dirty, so leaving waits for whatever the caller does with
            // confirmLeave.
            if (dirty) confirmLeave.value = true else onBack()
        }
    }
    IconButton(onClick = backClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
