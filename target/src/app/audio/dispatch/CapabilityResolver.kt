// Stand-in for media3's AudioCapabilities.getCapabilities under the reader's name.
package app.audio.dispatch

import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager

object CapabilityResolver {
    /** Resolves against the sticky HDMI plug broadcast and the routed device. */
    fun resolve(context: Context, attributes: media.AttributesSpec?, device: AudioDeviceInfo?): b_2 =
        b_2.c(context, context.registerReceiver(null, IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)), attributes, device)
}
