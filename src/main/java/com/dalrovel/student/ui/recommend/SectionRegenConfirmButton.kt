/*
 * Draws the confirm button for regenerating one report section. invoke enables the Button only
 * while busy is false and remaining is above 0. A click launches runSectionRegen in the given
 * scope and hands it the same busy, errorText and instruction state that the label from
 * SectionRegenButtonLabel and the caller also use.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SectionRegenConfirmButton(
    private val remaining: Int,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val taskId: String,
    private val sectionKey: String,
    private val failRegen: String,
    private val onUpdated: (String, Int?, Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val instruction: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // For example, busy false with remaining 0 gives canGen false, so the button stays
        // disabled even when idle.
        val canGen = !busy.value && remaining > 0
        val launchRegenerate: () -> Unit = {
            scope.launch {
                runSectionRegen(api, taskId, sectionKey, failRegen, onUpdated, onDismiss, busy, errorText, instruction)
            }
        }
        Button(onClick = launchRegenerate, enabled = canGen, content = { with(SectionRegenButtonLabel(remaining, busy)) { invoke() } })
    }

}
