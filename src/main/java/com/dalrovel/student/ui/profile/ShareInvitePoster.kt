/*
 * Renders an invite poster bitmap off the main thread, writes it as a JPEG into the app cache and
 * offers it through the system share chooser along with invite text. Rendering runs on
 * Dispatchers.Default and the file write on Dispatchers.IO, while the toasts and startActivity run
 * back in the caller's coroutine context. Every failure ends in a short toast instead of
 * propagating.
 */
package com.dalrovel.student.ui.profile

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.dalrovel.student.prefs.L10n
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareInvitePoster(
    context: Context,
    inviteShare: MutableState<String>,
    inviteCode: MutableState<String>,
) {
    val bmp = withContext(Dispatchers.Default) {
        makeInvitePoster(context)
    }
    // A null bitmap means rendering failed, so nothing is written or shared.
    if (bmp == null) {
        Toast.makeText(context, L10n.t(context, "profile_invite_poster_fail"), Toast.LENGTH_SHORT).show()
        return
    }
    try {
        // The fixed name means each share overwrites the previous poster in the cache.
        val file = File(context.cacheDir, "zyb-invite-poster.jpg")
        withContext(Dispatchers.IO) {
            saveInvitePoster(file, bmp)
        }
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Falls back to the bare invite code when no share text is available
            val share = inviteShare.value.ifBlank { inviteCode.value }
            putExtra(Intent.EXTRA_TEXT, share)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Attaching the URI as ClipData alongside the read-grant flag lets the chosen app open
            // the content URI.
            clipData = ClipData.newUri(context.contentResolver, "invite-poster", uri)
        }
        context.startActivity(Intent.createChooser(send, L10n.t(context, "profile_invite_share_poster")))
    } catch (error: Throwable) {
        // Any exception here, including one from startActivity, is shown using its message, or the
        // localized fallback when the message is null.
        Toast.makeText(context, error.message ?: L10n.t(context, "profile_invite_share_fail"), Toast.LENGTH_SHORT).show()
    }
}
