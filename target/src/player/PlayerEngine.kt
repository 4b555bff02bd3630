// Stand-in for media3's player (ExoPlayerImpl) under the name player.PlayerEngine; c0.z_2 is the player.
package player

abstract class PlayerEngine {
    @JvmField val analyticsCollector = analytics.AnalyticsCollector()

    abstract fun setPlaying(playing: Boolean)
    abstract fun setVolume(volume: Float)
    abstract fun playbackState(): Int
    abstract fun isPlaying(): Boolean
    abstract fun playWhenReady(): Boolean
    abstract fun currentPosition(): Long
    abstract fun duration(): Long
}
