// Stand-in for media3's ExoPlayer implementation (release name c0.z_2), which is also
// player.PlayerEngine and androidx.media3.exoplayer.ExoPlayer. It plays a file's bytes as 16-bit
// stereo PCM at 44.1 kHz through the audio sink its renderers share, and tells its listeners on
// its looper.
package c0

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import app.audio.EffectsAudioRenderer
import playback.PlaybackError
import playback.PlaybackListener
import playback.PlaybackPosition
import player.PlayerEngine
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

// The engine (CrossfadeEngine) calls: z_2(context, renderersFactory: ExtensionRenderersFactory),
// addListener(PlaybackListener), load(path: String) (prepares the file; ready or error),
// setPlaying(Boolean), P(volume), seekTo(positionMs: Long), stop(), release(),
// currentPosition(), duration(), playbackState(), isPlaying(), volume (read),
// reopenAudioOutput() (re-creates the renderers' audio output at the current position).
class z_2(@JvmField val f: Context, renderersFactory: i0_2) : PlayerEngine(), ExoPlayer {
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<PlaybackListener>()

    /** The renderers in the factory's order; the default audio renderer's sink plays. */
    val renderers = u_2().let { renderersFactory.b(handler, it, it, it, it) }
    val sink = renderers.firstNotNullOf { (it as? EffectsAudioRenderer)?.sink }
    @JvmField var volume = 1f
    private var playing = false
    var state = 1
    private var file: File? = null
    private var frames = 0L
    private var totalFrames = 0L
    private var sinkOpen = false

    /** Pushes the next block while playing; the end of the file ends playback. */
    private val pump = object : Runnable {
        override fun run() {
            val source = file ?: return
            if (!isPlaying()) return
            val bytes = ByteArray(BLOCK_FRAMES * FRAME_BYTES)
            val read = RandomAccessFile(source, "r").use { it.seek(frames * FRAME_BYTES); it.read(bytes) }
            if (read < FRAME_BYTES) {
                sink.i()
                change { state = 4 }
                return
            }
            val block = ByteBuffer.wrap(bytes, 0, read - read % FRAME_BYTES).order(ByteOrder.nativeOrder())
            val blockFrames = block.remaining() / FRAME_BYTES
            // A block the sink did not take is offered again on the next tick.
            if (sink.s(frames * 1_000_000L / RATE, block, 1)) frames += blockFrames
            handler.postDelayed(this, BLOCK_MS)
        }
    }

    /** The error that ended the last load, if any. */
    var error: PlaybackError? = null

    fun addListener(listener: PlaybackListener) {
        listeners += listener
    }

    /** Loads and prepares the file at path: ready once it can be read, an error when not. */
    fun load(path: String) {
        val item = File(path)
        file = item
        error = null
        frames = 0
        totalFrames = 0
        if (sinkOpen) sink.flush()
        change { state = 2 }
        handler.post {
            if (file !== item) return@post
            if (item.isFile && item.canRead()) {
                totalFrames = item.length() / FRAME_BYTES
                change { state = 3 }
            } else {
                file = null
                error = PlaybackError("Source error: cannot read $path")
                change { state = 1 }
                tell { it.onPlayerError(error!!) }
            }
        }
    }

    fun seekTo(positionMs: Long) {
        val old = PlaybackPosition(currentPosition())
        frames = positionMs.coerceAtLeast(0) * RATE / 1000
        if (sinkOpen) sink.flush()
        if (state == 4) change { state = 3 }
        val new = PlaybackPosition(currentPosition())
        tell { it.onPositionDiscontinuity(1, old, new) }
    }

    fun stop() {
        file = null
        change { state = 1 }
        if (sinkOpen) sink.reset()
        sinkOpen = false
    }

    fun release() {
        stop()
        sink.release()
        listeners.clear()
    }

    /** Opens the audio output anew at the current position, so the sink reads its mode again. */
    fun reopenAudioOutput() {
        if (!sinkOpen) return
        sink.reset()
        openSink()
    }

    /** Sets the volume. */
    fun P(v: Float) = setVolume(v)

    /** isPlaying. */
    fun j(): Boolean = isPlaying()

    override fun setPlaying(playing: Boolean) = change { this.playing = playing }

    override fun setVolume(volume: Float) {
        this.volume = volume
        sink.C(volume)
    }

    override fun playbackState(): Int = state
    override fun isPlaying(): Boolean = playing && state == 3
    override fun playWhenReady(): Boolean = playing
    override fun currentPosition(): Long = frames * 1000 / RATE
    override fun duration(): Long = totalFrames * 1000 / RATE

    private fun openSink() {
        sink.n(U.s_2("audio/raw", RATE, 2, 2), null)
        sink.C(volume)
        sinkOpen = true
        if (isPlaying()) sink.d()
    }

    /** Applies a change, then tells the listeners what it changed and starts or stops the output. */
    private fun change(block: () -> Unit) {
        val oldState = state
        val wasPlaying = isPlaying()
        block()
        val newState = state
        val nowPlaying = isPlaying()
        if (newState != oldState) tell { it.onPlaybackStateChanged(newState) }
        if (nowPlaying == wasPlaying) return
        tell { it.onIsPlayingChanged(nowPlaying) }
        if (nowPlaying) {
            if (sinkOpen) sink.d() else openSink()
            handler.post(pump)
        } else {
            handler.removeCallbacks(pump)
            if (sinkOpen) sink.b()
        }
    }

    private fun tell(event: (PlaybackListener) -> Unit) {
        handler.post { listeners.forEach(event) }
    }

    private companion object {
        const val RATE = 44100
        const val FRAME_BYTES = 4
        const val BLOCK_MS = 20L
        const val BLOCK_FRAMES = (RATE * BLOCK_MS / 1000).toInt()
    }

    // For TaskRunnable 18 and RunnableTask 0 and 13 to 16: D the audio session (f its id, c the
    // handler its event goes through), the decoder counters, the listener queue, the analytics
    // collector as stats, the video output surface.
    @JvmField val D = AudioSession(X.J_2(handler))
    @JvmField var primaryCounters: player.CounterState? = null
    @JvmField var secondaryCounters: player.CounterState? = null
    @JvmField val listenerQueue = player.ListenerQueue()
    val stats get() = analyticsCollector
    @JvmField var outputSurface: android.view.Surface? = null
    fun setOutputSurface(surface: android.view.Surface) {
        outputSurface = surface
    }
    class AudioSession(@JvmField val c: Any) {
        @JvmField var f = 0
    }
}
