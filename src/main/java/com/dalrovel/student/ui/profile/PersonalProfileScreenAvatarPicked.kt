/*
 * Holds a coroutine scope, a context, the API client and ten screen states. Each call forwards
 * them, together with the picked Uri, to avatarPicked.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope

private class PersonalProfileScreenAvatarPicked(private val scope: CoroutineScope, private val state: MutableState<PersonalProfileRuntimeContract>, private val context: Context, private val state1: MutableState<String>, private val state2: MutableState<Uri?>, private val client: ApiClient, private val state3: MutableState<ProfileLookups>, private val state4: MutableState<ProfileForm>, private val state5: MutableState<String>, private val state6: MutableState<Uri?>, private val state7: MutableState<String>, private val state8: MutableState<Uri?>, private val state9: MutableState<Boolean>) : Function1<Uri?, Unit> {
    /**
     * p1 may be null and goes last. The argument order must match avatarPicked's parameters,
     * because several states share a type and a swapped pair would still compile.
     */
    override fun invoke(p1: Uri?) = avatarPicked(scope, state, context, state1, state2, client, state3, state4, state5, state6, state7, state8, state9, p1)
}
