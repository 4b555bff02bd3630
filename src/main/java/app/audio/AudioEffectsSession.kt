/*
 * Groups what one playback session keeps together: its player, the equalizer, reverb and FFT
 * processors, optional platform equalizer and bass boost, an optional fade ticker, and a
 * timestamp.
 */
package app.audio

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import androidx.media3.exoplayer.ExoPlayer
import com.norsatix.audio_core.CppEqualizerProcessor
import com.norsatix.audio_core.RustReverbProcessor

class AudioEffectsSession(
    var sessionId: String,
    @JvmField val player: c0.z_2,
    val fftProcessor: FftProcessor,
    val cppEqualizerProcessor: CppEqualizerProcessor,
    val rustReverbProcessor: RustReverbProcessor
) {
    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var fadeTicker: ProgressTicker? = null
    @JvmField var timestamp: Long = 0L

    /**
     * Returns the same player object, typed as ExoPlayer; no new instance is made.
     */
    val exoPlayer: ExoPlayer
        get() = player
}
