/*
 * Relays playback callbacks for one effects session to the shared CrossfadeEngine and logs the
 * player's state with each event. Every callback ends by calling notifyPlayerChanged with the
 * session's ID, but only when an engine instance exists. The play-state callback also pauses or
 * resumes the session's FFT processor, and reaching the ready state additionally triggers
 * onPlayerReady. Only the session is held here; all other state lives in the engine and the
 * player.
 */
package app.audio

import playback.PlaybackError
import playback.PlaybackListener
import playback.PlaybackPosition

/**
 * Listener that responds to playback events such as play state or errors.
 */
class PlayerEventListener(
    val session: AudioEffectsSession,
) : PlaybackListener {
    override fun onPlayerError(error: PlaybackError) {
        AudioLog.logDebug("AudioCore", "listener onPlayerError id=${session.sessionId} error=${error.message}")
        CrossfadeEngine.instance?.notifyPlayerChanged(session.sessionId)
    }

    override fun onPositionDiscontinuity(
        reason: Int,
        oldPosition: PlaybackPosition,
        newPosition: PlaybackPosition,
    ) {
        val sid = session.sessionId
        val oldMs = oldPosition.positionMs
        val newMs = newPosition.positionMs
        val st = session.player.playbackState()
        val isPlaying = session.player.isPlaying()

        AudioLog.logDebug(
            "AudioCore",
            "listener onPositionDiscontinuity id=$sid reason=$reason old=$oldMs new=$newMs state=$st isPlaying=$isPlaying",
        )

        CrossfadeEngine.instance?.notifyPlayerChanged(session.sessionId)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        AudioLog.logDebug(
            "AudioCore",
            "listener onIsPlayingChanged id=${session.sessionId} isPlaying=$isPlaying playWhenReady=${session.player.playWhenReady()} state=${session.player.playbackState()} pos=${session.player.currentPosition()}",
        )
        // Looks the session up by ID in the engine's map rather than using the held session, so
        // nothing changes if that ID is no longer registered; FFT work is paused whenever playback
        // stops.
        CrossfadeEngine.sessions[session.sessionId]?.fftProcessor?.isPaused = !isPlaying
        CrossfadeEngine.instance?.notifyPlayerChanged(session.sessionId)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val sid = session.sessionId
        val isPlaying = session.player.isPlaying()
        val playWhenReady = session.player.playWhenReady()
        val pos = session.player.currentPosition()
        val dur = session.player.duration()

        AudioLog.logDebug(
            "AudioCore",
            "listener onPlaybackStateChanged id=$sid state=$playbackState isPlaying=$isPlaying playWhenReady=$playWhenReady pos=$pos duration=$dur",
        )

        // State.STATE_READY = 3
        if (playbackState == 3) {
            // onPlayerReady runs only while an engine instance exists, although it is called
            // through the type rather than on that instance.
            CrossfadeEngine.instance?.let { CrossfadeEngine.onPlayerReady(session.sessionId) }
        }

        CrossfadeEngine.instance?.notifyPlayerChanged(session.sessionId)
    }
}
