/*
 * Renders a text button whose click sets the caller-owned trendOpen state to false, so composables
 * reading that state recompose.
 */
package com.dalrovel.student.ui.gaokao

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TrendDialogCloseButton(
    private val trendOpen: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one click lambda across recompositions, bound to the trendOpen given at
        // construction.
        TextButton(onClick = remember { { trendOpen.value = false } }) { trendCloseLabel(context) }
    }
}
