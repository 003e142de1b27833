/*
 * Shares a report by writing its bytes to a cache file, exposing that file through FileProvider as
 * a content URI, then launching a share chooser; the write must finish before the URI is handed
 * out.
 */
package com.dalrovel.student.ui.recommend

import android.content.ClipData
import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

/**
 * 把报告字节写到 cache，通过 FileProvider 给出 content:// URI，
 * 拉起系统分享面板。
 */
@Throws(IOException::class)
fun shareReportFile(context: Context, bytes: ByteArray, filename: String, mime: String) {
    // A same-named file already in the cache is overwritten, and write failures surface as
    // IOException.
    val file = File(context.cacheDir, filename)
    file.writeBytes(bytes)
    // Must match a FileProvider authority declared for this package, otherwise getUriForFile
    // throws.
    val authority = "${context.packageName}.fileprovider"
    val uri = FileProvider.getUriForFile(context, authority, file)
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = mime
        putExtra(Intent.EXTRA_STREAM, uri)
        // 授予读权限，并通过 clipData 把 uri 登记到 Intent 上
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK lets the chooser start from a non-Activity context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        clipData = ClipData.newUri(context.contentResolver, filename, uri)
    }
    val chooser = Intent.createChooser(sendIntent, "保存志愿报告")
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(chooser)
}
