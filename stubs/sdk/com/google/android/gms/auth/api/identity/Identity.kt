/*
 * Stand-in for com.google.android.gms.auth.api.identity (Google Play services Identity, the phone
 * number hint of play-services-auth), which no registry here serves. Only the members
 * ui/auth/PhoneNumberHint calls. There is no Google account on this host, so the hint request is
 * refused and login falls back to the typed number.
 */
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.tasks.Task

object Identity {
    fun getSignInClient(activity: Activity): SignInClient = SignInClient()
}

class SignInClient internal constructor() {
    /** Always fails; the exception carries no message, so the caller words the failure itself. */
    fun getPhoneNumberHintIntent(request: GetPhoneNumberHintIntentRequest): Task<PendingIntent> =
        Task.failed(Exception())

    /** Never reached: no hint intent is ever handed out. */
    fun getPhoneNumberFromIntent(data: Intent?): String = throw Exception()
}

class GetPhoneNumberHintIntentRequest private constructor() {
    class Builder internal constructor() {
        fun build(): GetPhoneNumberHintIntentRequest = GetPhoneNumberHintIntentRequest()
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
