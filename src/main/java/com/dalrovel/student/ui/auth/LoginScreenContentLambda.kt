/*
 * Holds every argument the login form needs, so that one composable invocation can redraw the form
 * from a fixed snapshot. Values such as phone, code, countdown and the enabled flags are fixed at
 * construction because every field is a val, so changing them means building a new instance. Input
 * from the user leaves through the callbacks, such as onPhoneChange and onSendCode.
 */
package com.dalrovel.student.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Recomposition callback that re-runs the login form content with its captured arguments.
internal class LoginScreenContentLambda(
    private val phone: String,
    private val onPhoneChange: (String) -> Unit,
    private val code: String,
    private val onCodeChange: (String) -> Unit,
    private val tip: String,
    private val loading: Boolean,
    private val tipError: Boolean,
    private val countdown: Int,
    private val sendEnabled: Boolean,
    private val loginEnabled: Boolean,
    private val topSpacing: Float,
    private val fieldSpacing: Float,
    private val buttonSpacing: Float,
    private val showBack: Boolean,
    private val onSendCode: () -> Unit,
    private val onLogin: () -> Unit,
    private val onBack: () -> Unit,
    private val onRegister: () -> Unit,
    private val onForgot: () -> Unit,
    private val onAgreement: () -> Unit,
    private val modifier: Modifier,
    private val onPrivacy: () -> Unit,
) {
    /**
     * Every invocation passes the arguments captured at construction.
     */
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in the same order as the fields, so
        // LoginScreenContent's parameter order must match. The three Float spacings share a type,
        // and so do the many () -> Unit callbacks, so a reorder would still compile but swap
        // values.
        LoginScreenContent(
            phone,
            onPhoneChange,
            code,
            onCodeChange,
            tip,
            loading,
            tipError,
            countdown,
            sendEnabled,
            loginEnabled,
            topSpacing,
            fieldSpacing,
            buttonSpacing,
            showBack,
            onSendCode,
            onLogin,
            onBack,
            onRegister,
            onForgot,
            onAgreement,
            modifier,
            onPrivacy,
        )
    }
}
