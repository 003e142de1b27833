/*
 * Exports a task's recommendation report and opens the share sheet for it, turning every failure
 * into text for the screen. The export is requested through ApiClient, then the bytes at the
 * returned path are downloaded and passed to shareReportFile. runExportAndShare wraps
 * exportAndShare with the exporting flag, always asks for the "word" format, and stores the result
 * (null on success) in exportError.
 */
package com.dalrovel.student.ui.recommend

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.CancellationException

internal suspend fun runExportAndShare(
    api: ApiClient,
    context: Context,
    taskId: String,
    exporting: MutableState<Boolean>,
    exportError: MutableState<String?>
) {
    exporting.value = true
    exportError.value = exportAndShare(api, context, taskId, "word")
    exporting.value = false
}

/**
 * Asks the server for the export, downloads the file it names and opens the share sheet. Returns
 * null on success, otherwise the text to show.
 */
internal suspend fun exportAndShare(api: ApiClient, context: Context, taskId: String, format: String): String? =
    try {
        val res = api.exportRecommend(taskId, format)
        val path = res.str("url", "downloadUrl", "path")
        // A blank path means the server named no file, so nothing is downloaded.
        if (path.isBlank()) {
            L10n.tz(context, "导出失败，请稍后再试")
        } else {
            val bytes = api.downloadPathBytes(path)
            // Every format other than "pdf", including the "word" from runExportAndShare, gets the
            // .docx extension and the Word MIME type.
            val ext = if (format == "pdf") "pdf" else "docx"
            val mime = if (format == "pdf") "application/pdf"
                else "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            // The fallback file name uses the task id and extension, so task "42" exported as
            // "word" gets a name ending in "-42.docx".
            shareReportFile(context, bytes, res.str("fileName", "filename").ifBlank { "志愿报告-$taskId.$ext" }, mime)
            null
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an export
        // error.
        throw e
    } catch (e: Exception) {
        e.message?.takeIf { it.isNotBlank() } ?: L10n.tz(context, "导出失败，请稍后再试")
    }
