/*
 * A zero-argument callback that forwards a coroutine scope, a context, the API client and ten
 * screen states to startLoad on each call.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope

private class PersonalProfileScreenStartLoad(private val scope: CoroutineScope, private val state: MutableState<PersonalProfileRuntimeContract>, private val context: Context, private val state1: MutableState<Boolean>, private val client: ApiClient, private val state2: MutableState<ProfileLookups>, private val state3: MutableState<ProfileForm>, private val state4: MutableState<Long>, private val state5: MutableState<String>, private val state6: MutableState<Uri?>, private val state7: MutableState<String>, private val state8: MutableState<Uri?>, private val state9: MutableState<Uri?>) : Function0<Unit> {
    /**
     * The argument order must match startLoad exactly. Several fields share types, such as
     * MutableState<Uri?> and MutableState<String>, so a swapped pair would compile without error.
     */
    override fun invoke() = startLoad(scope, state, context, state1, client, state2, state3, state4, state5, state6, state7, state8, state9)
}
