/*
 * Moves audio from an outgoing player to an incoming one as fade progress is reported, and
 * completes the crossfade when the fade ends. Each callback holds the generation it was made for
 * and ignores events once the engine's currentGeneration differs, so a superseded fade can neither
 * change volumes nor finish. The callbacks cast engine to CrossfadeEngine and both players to
 * AudioEffectsSession. On each tick, the outgoing volume falls and the incoming volume rises in
 * proportion, both scaled by volume.
 */
package app.audio

import U.a0_2
import android.util.Log
import j0.B_2
import kotlin.ranges.coerceIn

class CrossfadeCallback : FadeListener {
    val engine: Any
    val outgoingPlayer: Any
    val incomingPlayer: Any
    /**
     * Compared with the engine's currentGeneration on every callback. Callbacks only act while the
     * two values are equal.
     */
    val generation: Long
    val volume: Float

    constructor(engine: d0.u_2, outgoingPlayer: a0_2, incomingPlayer: B_2, generation: Long, volume: Float, flag: Boolean, extra: Long) {
        this.engine = engine
        this.outgoingPlayer = outgoingPlayer
        this.incomingPlayer = incomingPlayer
        this.generation = generation
        this.volume = volume
    }

    constructor(engine: CrossfadeEngine, generation: Long, volume: Float, outgoingPlayer: AudioEffectsSession, incomingPlayer: AudioEffectsSession) {
        this.engine = engine
        this.generation = generation
        this.volume = volume
        this.outgoingPlayer = outgoingPlayer
        this.incomingPlayer = incomingPlayer
    }

    override fun onFadeEnd() {
        val crossfadeEngine = engine as CrossfadeEngine
        val current = crossfadeEngine.currentGeneration
        if (current != generation) {
            return
        }
        // activeCrossfade is cleared before finishCrossfade runs, and only by the callback whose
        // generation is still current.
        crossfadeEngine.activeCrossfade = null
        AudioLog.logDebug("AudioCore", "handleCrossfade end generation=${generation} current=${current}")
        crossfadeEngine.finishCrossfade(generation)
    }

    override fun onFadeProgress(progress: Float) {
        val incomingSession = incomingPlayer as AudioEffectsSession
        val outgoingSession = outgoingPlayer as AudioEffectsSession
        val inPlayer = incomingSession.player
        val outPlayer = outgoingSession.player
        if ((engine as CrossfadeEngine).currentGeneration != generation) {
            return
        }

        // Example: volume 0.8 and progress 0.25 give outgoing 0.6 and incoming 0.2. The clamp
        // keeps both values in 0..1 when progress or volume falls outside that range.
        val outVolume = ((1.0f - progress) * volume).coerceIn(0f, 1f)
        val inVolume = (volume * progress).coerceIn(0f, 1f)

        outPlayer.P(outVolume)
        inPlayer.P(inVolume)

        AudioLog.log(Log.VERBOSE, "AudioCore", "handleCrossfade tick gen=${generation} progress=${progress} outgoing=${outVolume} incoming=${inVolume} mainPlaying=${outPlayer.j()} incomingPlaying=${inPlayer.j()}", null)
    }
}
