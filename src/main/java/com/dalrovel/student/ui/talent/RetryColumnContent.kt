/*
 * Shows an error message and a retry button, stacked in a start-aligned Column 10dp apart inside a
 * BoxScope. The message is read from errorState. The button passes the same three MutableState
 * holders, along with scope, client and context, to loadTalentAnalysis.
 */
package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

@Composable
fun BoxScope.RetryColumnContent(
    scope: CoroutineScope,
    api: ApiClient,
    context: Context,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    basicState: MutableState<JSONObject>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = errorState.value.ifBlank { L10n.tz(context, "分析失败") },
            color = ZybColors.textSecondary,
            fontSize = 13.sp
        )
        // Re-runs the analysis request with the same scope, client and context
        val retry: () -> Unit = remember(scope, api, context) {
            {
                // The state holders are not remember keys, so this call uses the holders captured
                // when scope, api or context last changed.
                loadTalentAnalysis(scope, loadingState, errorState, api, basicState, context)
            }
        }
        // Each click starts another load, and nothing here disables the button while loadingState
        // is true.
        Button(onClick = retry) {
            Text(L10n.tz(context, "重试"))
        }
    }
}
