// Stand-in for media3's ExoPlayer implementation (release name c0.z_2), which is also
// player.PlayerEngine and androidx.media3.exoplayer.ExoPlayer.
package c0

import androidx.media3.exoplayer.ExoPlayer
import player.PlayerEngine

class z_2 : PlayerEngine(), ExoPlayer {
    var volume = 1f
    var playing = false
    var state = 1

    /** Sets the volume. */
    fun P(v: Float) = setVolume(v)

    /** isPlaying. */
    fun j(): Boolean = isPlaying()

    override fun setPlaying(playing: Boolean) { this.playing = playing }
    override fun setVolume(volume: Float) { this.volume = volume }
    override fun playbackState(): Int = state
    override fun isPlaying(): Boolean = playing && state == 3
    override fun playWhenReady(): Boolean = playing
    override fun currentPosition(): Long = 0
    override fun duration(): Long = 0
}
