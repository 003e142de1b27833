/*
 * Renders the button that confirms a delete. A tap closes the confirmation and launches the exam
 * deletion in the caller's coroutine scope, and that deletion then reloads the shared screen
 * state.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
internal fun DeleteButton(
    scope: CoroutineScope, api: ApiClient, key: String,
    confirmDelete: MutableState<String?>, loading: MutableState<Boolean>,
    errorText: MutableState<String>, exams: MutableState<List<JSONObject>?>,
    diag: MutableState<JSONObject?>, plan: MutableState<JSONObject?>,
    tab: MutableState<String>, context: Context
) {
    // The confirmation is cleared synchronously before the coroutine starts, so it does not wait
    // on the network call.
    TextButton(onClick = { confirmDelete.value = null; scope.launch { deleteExam(api, key, loading, errorText, exams, diag, plan, tab) } }) { DeleteLabel(context) }
}
