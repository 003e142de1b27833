/*
 * Builds a top app bar with a bold deep-blue title from L10n.tz and a back button whose click runs
 * onBack. The container color is transparent, so whatever lies behind the bar shows through.
 */
package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Every call rebuilds the bar from context and onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TalentAnalysisTopBar(
    context: Context,
    onBack: () -> Unit
) {
    TopAppBar(
        title = { Text(L10n.tz(context, "特长分析"), color = ZybColors.deepBlue, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(
                onClick = onBack,
                content = TalentAnalysisScreenIcons.backIcon
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    )
}
