/*
 * Fills the whole available space with the current palette's page brush and draws the given
 * content on top of that background.
 */
package com.dalrovel.student.ui.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalrovel.student.ui.theme.LocalAppearancePalette

@Composable
fun FoldFrame(
    content: @Composable () -> Unit,
) {
    Box(
        Modifier
            .fillMaxSize()
            .background(LocalAppearancePalette.current.pageBrush),
    ) {
        content()
    }
}
