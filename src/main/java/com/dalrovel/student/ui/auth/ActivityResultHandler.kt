package com.dalrovel.student.ui.auth

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Adapts an activity result callback to handleLoginResult, passing the screen's shared loading and
 * tip state along unchanged; the picked number goes into phone.
 */
internal class ActivityResultHandler(
    private val activity: ComponentActivity,
    private val context: Context,
    private val loading: MutableState<Boolean>,
    private val tipError: MutableState<Boolean>,
    private val tip: MutableState<String>,
    private val phone: MutableState<String>,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        handleLoginResult(activity, context, loading, tipError, tip, result, phone)
    }
}
