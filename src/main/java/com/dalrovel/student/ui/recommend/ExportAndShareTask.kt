package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient

internal suspend fun runExportAndShare(
    api: ApiClient,
    context: Context,
    taskId: String,
    exporting: MutableState<Boolean>,
    exportError: MutableState<String?>
) {
    exporting.value = true
    // Whatever exportAndShare returns replaces the previous error, so a null return clears it.
    exportError.value = exportAndShare(api, context, taskId, "word")
    exporting.value = false
}
