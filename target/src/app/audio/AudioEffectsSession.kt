package app.audio

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import androidx.media3.exoplayer.ExoPlayer
import com.norsatix.audio_core.CppEqualizerProcessor
import com.norsatix.audio_core.RustReverbProcessor

/**
 * Groups one player with its effect processors. equalizer, bassBoost and fadeTicker start null
 * until attached.
 */
class AudioEffectsSession(
    var id: String,
    @JvmField val player: c0.z_2,
    val fftProcessor: FftProcessor,
    val cppEqualizerProcessor: CppEqualizerProcessor,
    val rustReverbProcessor: RustReverbProcessor
) {
    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var fadeTicker: ProgressTicker? = null
    @JvmField var timestamp: Long = 0L
    var marker: Long by this::timestamp

    /** The id under which the engine and its events know this session. */
    val sessionId: String get() = id

    /**
     * The same player instance, typed as ExoPlayer.
     */
    val exoPlayer: ExoPlayer
        get() = player
}

/** The spectrum callback's name for a session. */
typealias PlaybackEngine = AudioEffectsSession
