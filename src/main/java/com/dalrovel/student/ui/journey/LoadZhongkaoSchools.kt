/*
 * Fills the shared schools state from the selected entry and score, then moves the flow to step 3.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

private suspend fun loadZhongkaoSchools(
    selected: MutableState<JSONObject?>,
    score: MutableState<String>,
    schools: MutableState<List<JSONObject>>,
    step: MutableIntState
) {
    // A null selection falls back to an empty JSONObject rather than failing.
    schools.value = ZhongkaoLocal.schools(selected.value ?: JSONObject(), score.value)
    step.intValue = 3
}
