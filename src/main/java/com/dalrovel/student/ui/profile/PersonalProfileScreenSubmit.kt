/*
 * A submit callback that forwards the context, a snapshot list of Uris, a coroutine scope, the API
 * client and twenty screen states to submitProfile on each call.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope

/**
 * The fields hold the state objects, not their values, so submitProfile sees whatever they contain
 * when the callback fires.
 */
private class PersonalProfileScreenSubmit(private val context: Context, private val list: SnapshotStateList<Uri>, private val scope: CoroutineScope, private val state: MutableState<Boolean>, private val state1: MutableState<ProfileLookups>, private val state2: MutableState<Boolean>, private val state3: MutableState<String>, private val state4: MutableState<ProfileForm>, private val state5: MutableState<ProfileForm>, private val state6: MutableState<String?>, private val state7: MutableState<Long>, private val state8: MutableState<String>, private val state9: MutableState<Uri?>, private val state10: MutableState<String>, private val state11: MutableState<Uri?>, private val state12: MutableState<Long>, private val state13: MutableState<Long>, private val state14: MutableState<Long>, private val state15: MutableState<Long>, private val client: ApiClient, private val state16: MutableState<String>, private val state17: MutableState<Boolean>, private val state18: MutableState<String?>, private val state19: MutableState<Boolean>) : Function0<Unit> {
    /**
     * The argument order must match submitProfile. Neighbours of the same type, such as state12 to
     * state15, could be swapped without a compile error.
     */
    override fun invoke() = submitProfile(context, list, scope, state, state1, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11, state12, state13, state14, state15, client, state16, state17, state18, state19)
}
