// Stand-in for media3's Player.Listener, PlaybackException and Player.PositionInfo, as the
// plugin names them (package playback).
package playback

interface PlaybackListener {
    fun onIsPlayingChanged(isPlaying: Boolean) {}
    fun onPlaybackStateChanged(playbackState: Int) {}
    fun onPositionDiscontinuity(reason: Int, oldPosition: PlaybackPosition, newPosition: PlaybackPosition) {}
    fun onPlayerError(error: PlaybackError) {}
}

class PlaybackError(message: String, cause: Throwable? = null) : Exception(message, cause)

class PlaybackPosition(@JvmField val positionMs: Long)
