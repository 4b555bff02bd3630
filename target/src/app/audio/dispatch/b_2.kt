// Stand-in for media3's AudioCapabilities (release name app.audio.dispatch.b_2): the encodings and
// channel count the output takes.
package app.audio.dispatch

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager

data class b_2(val encodings: List<Int>, val maxChannelCount: Int) {
    companion object {
        @JvmField val DEFAULT = b_2(listOf(AudioFormat.ENCODING_PCM_16BIT), 2)

        /** From the routed device's profiles when known, else from the HDMI plug broadcast, else the default. */
        @JvmStatic fun c(context: Context?, intent: Intent?, attributes: U.d_2?, device: AudioDeviceInfo?): b_2 {
            val profiles = device?.audioProfiles.orEmpty()
            if (profiles.isNotEmpty()) {
                return b_2(profiles.map { it.format }.distinct(), profiles.maxOf { p -> p.channelMasks.maxOfOrNull(Integer::bitCount) ?: 2 })
            }
            if (intent != null && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1) {
                val encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS)?.toList() ?: DEFAULT.encodings
                return b_2(encodings, intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 10))
            }
            return DEFAULT
        }
    }
}
