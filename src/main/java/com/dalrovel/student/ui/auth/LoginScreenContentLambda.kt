package com.dalrovel.student.ui.auth

import androidx.compose.runtime.Composer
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
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming Int is ignored, so every invocation passes the change masks captured at
     * construction, not fresh ones.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(composer: Composer, force: Int) {
        // Argument order must match LoginScreenContent exactly: many neighbours share a type
        // (String, Boolean, Float, () -> Unit), so a swap still compiles but mixes up fields or
        // callbacks.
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
            composer,
            changed,
            changed1,
            changed2,
            changed3,
        )
    }
}
