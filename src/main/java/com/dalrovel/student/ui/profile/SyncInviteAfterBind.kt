/*
 * Binds a pending invitation after login, then refreshes the invite UI state and reports the
 * outcome in inviteTip and a toast.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.InviteShareStore
import com.dalrovel.student.data.TokenStore

internal suspend fun syncInviteAfterBind(
    api: ApiClient,
    tokenStore: TokenStore,
    context: Context,
    inviteCode: MutableState<String>,
    inviteShare: MutableState<String>,
    inviteCount: MutableState<Int>,
    convertCount: MutableState<Int>,
    bonusCredits: MutableState<Int>,
    boundAsInvitee: MutableState<String>,
    inviteTip: MutableState<String>,
) {
    val ok = InviteShareStore.bindPendingAfterLogin(api, tokenStore, context)
    syncInviteUi(inviteCode, inviteShare, inviteCount, convertCount, bonusCredits, boundAsInvitee, inviteTip)
    // A non-blank InviteShareStore.lastTip wins over the fixed text chosen by ok. Setting it after
    // syncInviteUi means it replaces whatever that call may have left in inviteTip.
    inviteTip.value = InviteShareStore.lastTip.ifBlank { if (ok) "绑定成功" else "绑定失败" }
    Toast.makeText(context, inviteTip.value, Toast.LENGTH_SHORT).show()
}
