/*
 * Renders an outlined cancel button for the delete confirmation, labelled by CancelLabel.
 */
package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CancelButton(confirmDelete: MutableState<String?>, context: Context) {
    // Setting the shared key to null ends the pending confirmation without contacting the API.
    OutlinedButton(onClick = { confirmDelete.value = null }) { CancelLabel(context) }
}
