/*
 * Renders a full-width outlined button that calls onOpenMajor with the given mid when tapped,
 * labelled by DetailButtonLabel.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.NodeDetailMajorButton(mid: String, onOpenMajor: (String) -> Unit, tz: (String, Array<out Any?>) -> String) {
    OutlinedButton(
        onClick = { onOpenMajor(mid) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The label depends only on tz; mid affects only the click.
        DetailButtonLabel(tz)
    }
}
