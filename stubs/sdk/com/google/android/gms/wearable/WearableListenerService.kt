/*
 * Stand-in for com.google.android.gms.wearable.WearableListenerService (Google Play services
 * Wearable), which no registry here serves. Play services binds to it to hand over the watch's
 * data and messages; with no watch connected nothing binds, so the callbacks run only when called.
 */
package com.google.android.gms.wearable

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class WearableListenerService : Service() {
    open fun onDataChanged(dataEvents: DataEventBuffer) {}

    open fun onMessageReceived(messageEvent: MessageEvent) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
