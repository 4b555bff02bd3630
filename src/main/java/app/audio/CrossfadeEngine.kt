package app.audio

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import channel.EventOutput
import media.PlaybackItem
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * The audio plugin: players with crossfades and fades, effects, spectrum and state events, USB
 * exclusive output and document-tree storage.
 */
class CrossfadeEngine {
    @JvmField var usbController: UsbExclusiveController? = null
    @JvmField var activity: Activity? = null
    @JvmField var appContext: Context? = null
    @JvmField var pendingPick: ResultWrapper? = null
    @JvmField var eventSink: EventOutput? = null
    @JvmField var statusSink: EventOutput? = null
    @JvmField val pendingLock = Any()
    @JvmField val pendingEvents = ArrayList<Map<String, Any?>>()
    @JvmField var flushScheduled = false
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val handler = mainHandler
    @JvmField val flushTask = Runnable { }
    @JvmField val spectrumLock = Any()
    @JvmField val spectrumQueue = ArrayDeque<Pair<String, FloatArray>>()
    @JvmField var spectrumPostPending = false
    @JvmField val spectrumDispatcher = Runnable { }
    @JvmField var activeCrossfade: CrossfadeSession? = null
    @JvmField var currentGeneration = 0L
    @JvmField val pending = ConcurrentHashMap<String, Any>()
    @JvmField var sinkListener: ((java.nio.ByteBuffer) -> Unit)? = null

    /** USB status events go out through the status channel's sink. */
    val callback: EventOutput? get() = statusSink

    fun finishCrossfade(generation: Long) {}

    fun notifyPlayerChanged(id: String) {}

    companion object {
        @JvmField var instance: CrossfadeEngine? = null
        @JvmField val sessions = ConcurrentHashMap<String, AudioEffectsSession>()

        @JvmStatic fun updateExclusiveState(detached: Boolean) {}

        @JvmStatic fun onPlayerReady(id: String) {}

        @JvmStatic fun continueSequentialTransition(
            session: AudioEffectsSession, item: PlaybackItem, autoPlay: Boolean, crossfade: Boolean,
            fromVolume: Float, startPositionMs: Long?, engine: CrossfadeEngine, durationMs: Long,
            requestId: Long, result: ResultWrapper,
        ) {}

        @JvmStatic fun mimeTypeFor(name: String): String = ""

        @JvmStatic fun displayPath(treeUri: Uri): String = ""
    }
}

/** Document-tree paths are the engine's. */
typealias SafPaths = CrossfadeEngine
