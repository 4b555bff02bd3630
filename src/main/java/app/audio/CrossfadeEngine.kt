package app.audio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.norsatix.audio_core.CppEqualizerProcessor
import com.norsatix.audio_core.RustReverbProcessor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import media.PlaybackItem
import media.callbacks.ExportErrorHandler
import media.callbacks.ExportResultHandler
import media.callbacks.U_2
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * The audio plugin: two players ("main" and "crossfade") with crossfades and fades, effects,
 * spectrum and state events, USB exclusive output and document-tree storage.
 */
class CrossfadeEngine : FlutterPlugin, ActivityAware, ActivityResultListener, MethodCallHandler {
    @JvmField var usbController: UsbExclusiveController? = null
    @JvmField var activity: Activity? = null
    @JvmField var appContext: Context? = null
    @JvmField var pendingPick: ResultWrapper? = null
    @JvmField var eventSink: EventChannel.EventSink? = null
    @JvmField var statusSink: EventChannel.EventSink? = null
    @JvmField val pendingLock = Any()
    @JvmField val pendingEvents = ArrayList<Map<String, Any?>>()
    @JvmField var flushScheduled = false
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val spectrumLock = Any()
    @JvmField val spectrumQueue = ArrayDeque<Pair<String, FloatArray>>()
    @JvmField var spectrumPostPending = false
    @JvmField var activeCrossfade: CrossfadeSession? = null
    @JvmField var currentGeneration = 0L
    @JvmField val pending = ConcurrentHashMap<String, Any>()
    @JvmField var sinkListener: ((java.nio.ByteBuffer) -> Unit)? = null

    private var receiver: DeviceEventReceiver? = null
    private var channels = emptyList<Any>()
    private var crossfadeDurationMs = 0L
    private var crossfadeTicker: ProgressTicker? = null
    private var fadeGeneration = 0L

    /** Sends every gathered state event in one go. */
    @JvmField val flushTask = Runnable {
        val events = synchronized(pendingLock) {
            flushScheduled = false
            ArrayList(pendingEvents).also { pendingEvents.clear() }
        }
        events.forEach { eventSink?.success(it) }
    }

    @JvmField val spectrumDispatcher = Runnable {
        val frames = synchronized(spectrumLock) {
            spectrumPostPending = false
            ArrayList(spectrumQueue).also { spectrumQueue.clear() }
        }
        for ((id, frame) in frames) {
            eventSink?.success(mapOf("type" to "spectrum", "id" to id, "data" to frame.toList()))
        }
    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        val context = binding.applicationContext
        instance = this
        appContext = context
        val controller = UsbExclusiveController(context, EventForwarder(0, this))
        usbController = controller
        receiver = DeviceEventReceiver(0, controller).also {
            val filter = IntentFilter("com.norsatix.audio_core.USB_EXCLUSIVE_PERMISSION")
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(it, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(it, filter)
            }
        }
        for (id in listOf("main", "crossfade")) {
            val fft = FftProcessor()
            val equalizer = CppEqualizerProcessor()
            val reverb = RustReverbProcessor()
            val player = c0.z_2(context, ExtensionRenderersFactory(context, equalizer, reverb, fft, this))
            val session = AudioEffectsSession(id, player, fft, equalizer, reverb)
            fft.listener = CallbackAdapter(0, session)
            player.addListener(PlayerEventListener(session))
            sessions[id] = session
        }
        val messenger = binding.binaryMessenger
        channels = listOf(
            MethodChannel(messenger, "audio_core/player").also { it.setMethodCallHandler(this) },
            MethodChannel(messenger, "audio_core/usb").also { it.setMethodCallHandler(UsbMethodHandler(this, 0)) },
            MethodChannel(messenger, "audio_core/storage").also { it.setMethodCallHandler(UsbMethodHandler(this, 1)) },
            EventChannel(messenger, "audio_core/events").also { it.setStreamHandler(SessionCallback(this, 0)) },
            EventChannel(messenger, "audio_core/status").also { it.setStreamHandler(SessionCallback(this, 1)) },
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        for (channel in channels) {
            if (channel is MethodChannel) channel.setMethodCallHandler(null)
            if (channel is EventChannel) channel.setStreamHandler(null)
        }
        channels = emptyList()
        receiver?.let { appContext?.unregisterReceiver(it) }
        receiver = null
        usbController?.releaseDevice(null)
        usbController = null
        crossfadeTicker?.cancel()
        for (session in sessions.values) {
            session.fadeTicker?.cancel()
            session.player.release()
            session.rustReverbProcessor.release()
            session.cppEqualizerProcessor.release()
        }
        sessions.clear()
        if (instance === this) instance = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /** The directory picker's answer: the picked tree URI (its grant kept), or an error when cancelled. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val pick = pendingPick
        if (requestCode != 42109 || pick == null) return false
        pendingPick = null
        val treeUri = data?.data
        if (resultCode == Activity.RESULT_OK && treeUri != null) {
            (activity ?: appContext)?.contentResolver?.takePersistableUriPermission(
                treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            pick.success(treeUri.toString())
        } else {
            pick.error("cancelled", "Directory selection was cancelled.", null)
        }
        return true
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val main = sessions["main"] ?: return result.error("not_ready", "Players are not initialized.", null)
        when (call.method) {
            "play" -> {
                val path = call.argument<String>("path") ?: return result.error("invalid_arguments", "Missing path.", null)
                main.player.load(path)
                main.player.setPlaying(true)
                result.success(true)
            }
            "pause" -> {
                main.player.setPlaying(false)
                result.success(true)
            }
            "crossfade" -> {
                val path = call.argument<String>("path") ?: return result.error("invalid_arguments", "Missing path.", null)
                val incoming = sessions["crossfade"]!!
                val volume = call.argument<Number>("volume")?.toFloat() ?: 1f
                crossfadeTicker?.cancel()
                crossfadeTicker = null
                crossfadeDurationMs = call.argument<Number>("durationMs")?.toLong() ?: 0L
                activeCrossfade = CrossfadeSession(++currentGeneration, main.player.volume, volume)
                incoming.player.P(0f)
                incoming.player.load(path)
                incoming.player.setPlaying(true)
                result.success(true)
            }
            "transition" -> {
                val path = call.argument<String>("path") ?: return result.error("invalid_arguments", "Missing path.", null)
                val durationMs = call.argument<Number>("durationMs")?.toLong() ?: 0L
                val fromVolume = main.player.volume
                main.timestamp = ++fadeGeneration
                val completion = FadeOutCompletion(
                    main, main.timestamp, path, durationMs, call.argument<Boolean>("autoPlay") ?: true, PlaybackItem(path),
                    call.argument<Boolean>("crossfade") ?: false, fromVolume, call.argument<Number>("startPositionMs")?.toLong(),
                    this, ResultWrapper(result),
                )
                if (main.player.isPlaying()) fade(main, fromVolume, 0f, durationMs, completion) else completion.invoke()
            }
            "stop" -> {
                val volume = call.argument<Number>("volume")?.toFloat() ?: main.player.volume
                main.timestamp = ++fadeGeneration
                fade(main, main.player.volume, 0f, call.argument<Number>("durationMs")?.toLong() ?: 0L, FadeVolumeStep(main, main.timestamp, volume))
                result.success(true)
            }
            "setReverb" -> {
                for (session in sessions.values) {
                    val reverb = session.rustReverbProcessor
                    reverb.setConfig(
                        call.argument<Boolean>("freezeMode") ?: reverb.freezeMode,
                        call.argument<Number>("mode")?.toInt() ?: reverb.mode,
                        call.argument<Number>("roomSize")?.toFloat() ?: reverb.roomSize,
                        call.argument<Number>("damping")?.toFloat() ?: reverb.damping,
                        call.argument<Number>("wetLevel")?.toFloat() ?: reverb.wetLevel,
                        call.argument<Number>("dryLevel")?.toFloat() ?: reverb.dryLevel,
                        call.argument<Number>("width")?.toFloat() ?: reverb.width,
                        call.argument<Number>("preDelay")?.toFloat() ?: reverb.preDelay,
                        call.argument<Boolean>("bypass") ?: reverb.bypass,
                    )
                }
                result.success(true)
            }
            "export" -> {
                val inputPath = call.argument<String>("inputPath") ?: return result.error("invalid_arguments", "Missing inputPath.", null)
                val outputPath = call.argument<String>("outputPath") ?: return result.error("invalid_arguments", "Missing outputPath.", null)
                val target = PlaybackTarget(this, outputPath, ResultWrapper(result))
                val transformer = Transformer()
                pending[outputPath] = transformer
                transformer.start(inputPath, outputPath, object : Transformer.Listener {
                    override fun onCompleted(outputPath: String) = ExportResultHandler(1, null, null).invoke(target)

                    override fun onError(exception: U_2) = ExportErrorHandler(null, null, exception, 0).invoke(target)
                })
            }
            "configureLogging" -> {
                AudioLog.logFile = call.argument<String>("path")?.let(::File)
                AudioLog.crashLogEnabled = call.argument<Boolean>("crashLog") ?: false
                val current = Thread.getDefaultUncaughtExceptionHandler()
                if (AudioLog.crashLogEnabled && current !is CrashLogHandler) {
                    AudioLog.defaultCrashHandler = current
                    Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler())
                }
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /** Moves the session's volume from one level to another, then runs onEnd. */
    private fun fade(session: AudioEffectsSession, from: Float, to: Float, durationMs: Long, onEnd: () -> Any?) {
        session.fadeTicker?.cancel()
        val generation = session.timestamp
        lateinit var ticker: ProgressTicker
        ticker = ProgressTicker(mainHandler, durationMs, object : FadeListener {
            override fun onFadeProgress(progress: Float) {
                if (session.timestamp == generation) session.player.P(from + (to - from) * progress)
            }

            override fun onFadeEnd() {
                if (session.fadeTicker === ticker) session.fadeTicker = null
                onEnd()
            }
        })
        session.fadeTicker = ticker
        ticker.startTime = SystemClock.uptimeMillis()
        ticker.run()
    }

    /** The incoming player becomes "main"; the outgoing one becomes "crossfade" and stops. */
    fun finishCrossfade(generation: Long) {
        if (generation != currentGeneration) return
        crossfadeTicker = null
        val outgoing = sessions["main"] ?: return
        val incoming = sessions["crossfade"] ?: return
        incoming.sessionId = "main"
        outgoing.sessionId = "crossfade"
        sessions["main"] = incoming
        sessions["crossfade"] = outgoing
        outgoing.player.setPlaying(false)
        outgoing.player.stop()
        notifyPlayerChanged("main")
        notifyPlayerChanged("crossfade")
    }

    fun notifyPlayerChanged(id: String) {
        val player = sessions[id]?.player ?: return
        val event = mapOf(
            "type" to "state",
            "id" to id,
            "isPlaying" to player.isPlaying(),
            "state" to player.playbackState(),
            "position" to player.currentPosition(),
            "duration" to player.duration(),
        ) + (player.error?.let { mapOf("error" to it.message) } ?: emptyMap())
        synchronized(pendingLock) {
            pendingEvents.add(event)
            if (!flushScheduled) {
                flushScheduled = true
                mainHandler.post(flushTask)
            }
        }
    }

    companion object {
        @JvmField var instance: CrossfadeEngine? = null
        @JvmField val sessions = ConcurrentHashMap<String, AudioEffectsSession>()

        /** Every player re-opens its audio output so the sink reads the exclusive mode again. */
        @JvmStatic fun updateExclusiveState(detached: Boolean) {
            for (session in sessions.values) {
                session.player.reopenAudioOutput()
                if (detached) session.player.setPlaying(false)
            }
        }

        /** Starts the fade of a crossfade once its incoming player is ready. */
        @JvmStatic fun onPlayerReady(id: String) {
            val engine = instance ?: return
            val crossfade = engine.activeCrossfade ?: return
            if (id != "crossfade" || engine.crossfadeTicker != null) return
            val outgoing = sessions["main"] ?: return
            val incoming = sessions["crossfade"] ?: return
            val callback = CrossfadeCallback(engine, crossfade.generation, crossfade.targetVolume, outgoing, incoming)
            val ticker = ProgressTicker(engine.mainHandler, engine.crossfadeDurationMs, callback)
            engine.crossfadeTicker = ticker
            ticker.startTime = SystemClock.uptimeMillis()
            ticker.run()
        }

        @JvmStatic fun continueSequentialTransition(
            session: AudioEffectsSession, item: PlaybackItem, autoPlay: Boolean, crossfade: Boolean,
            fromVolume: Float, startPositionMs: Long?, engine: CrossfadeEngine, durationMs: Long,
            requestId: Long, result: ResultWrapper,
        ) {
            if (session.timestamp != requestId) return
            val player = session.player
            player.load(item.path)
            if (startPositionMs != null) player.seekTo(startPositionMs)
            if (crossfade && autoPlay) {
                player.P(0f)
                player.setPlaying(true)
                engine.fade(session, 0f, fromVolume, durationMs) { }
            } else {
                player.P(fromVolume)
                player.setPlaying(autoPlay)
            }
            result.success(true)
        }

        /** The MIME type of a file name by its extension; unknown ones are application/octet-stream. */
        @JvmStatic fun mimeTypeFor(name: String): String =
            android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
                ?: "application/octet-stream"

        /** The storage path a tree stands for: "primary:Music" reads "/storage/emulated/0/Music". */
        @JvmStatic fun displayPath(treeUri: Uri): String {
            val id = android.provider.DocumentsContract.getTreeDocumentId(treeUri)
            val volume = id.substringBefore(':')
            val base = if (volume == "primary") "/storage/emulated/0" else "/storage/$volume"
            return "$base/${id.substringAfter(':', "")}".trimEnd('/')
        }
    }
}
