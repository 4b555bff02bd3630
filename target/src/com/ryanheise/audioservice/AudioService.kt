// Stand-in for audio_service's AudioService: z whether its notification is shown, g() builds it.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.Service
import android.content.Intent

class AudioService : Service() {
    @JvmField var z = false

    fun g(): Notification = Notification.Builder(this, "audio_service").build()

    override fun onBind(intent: Intent?) = null
}
