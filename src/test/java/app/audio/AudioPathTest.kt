/*
 * Robolectric tests of the audio path: sessions that feed a grouped FFT spectrum, conversion of
 * 16-bit PCM to float in the equalizer and reverb processors, the renderers the factory builds
 * around one wrapped sink, crossfade volume callbacks and the ticker that drives fades. Playback
 * and ticks move forward only as idle() advances the main looper's clock.
 */
package app.audio

import android.os.Handler
import android.os.Looper
import app.audio.dispatch.S_2
import com.norsatix.audio_core.CppEqualizerProcessor
import com.norsatix.audio_core.RustReverbProcessor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class AudioPathTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine = CrossfadeEngine()

    /**
     * Each session gets fresh processors, passed to both the renderers factory and the session, so
     * a test can reach them through the session.
     */
    private fun session(id: String): AudioEffectsSession {
        val fft = FftProcessor(FftGroupingConfig("max", 16, 4))
        val eq = CppEqualizerProcessor()
        val reverb = RustReverbProcessor()
        return AudioEffectsSession(id, c0.z_2(app, ExtensionRenderersFactory(app, eq, reverb, fft, engine)), fft, eq, reverb)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * CrossfadeEngine.sessions is static and shared, so entries put in by one test are removed
     * before the next one runs.
     */
    @After
    fun tearDown() = CrossfadeEngine.sessions.clear()

    @Test
    fun playingFileFeedsGroupedSpectrumUntilPaused() {
        // Stereo 16-bit sine at 4 kHz: 512-point blocks have 256 bins of 86 Hz, 16 bins a group.
        val pcm = ByteBuffer.allocate(44100 * 4).order(ByteOrder.LITTLE_ENDIAN)
        // Amplitude 16000 stays below the 16-bit limit of 32767; each sample is written twice,
        // left and right, so 44100 frames fill the 176400-byte buffer, one second of audio.
        repeat(44100) { val s = (16000 * sin(2 * PI * 4000 * it / 44100)).toInt().toShort(); pcm.putShort(s).putShort(s) }
        val file = File.createTempFile("sine", ".pcm").apply { writeBytes(pcm.array()) }
        val main = session("main")
        val frames = ArrayList<FloatArray>()
        main.fftProcessor.listener = { frames.add(it) }
        main.player.load(file.path)
        main.player.setPlaying(true)
        idle(100)
        assertTrue(main.player.currentPosition() > 0)
        assertTrue(frames.isNotEmpty())
        for (frame in frames) {
            assertEquals(12, frame.size)
            assertEquals(2, frame.indices.maxBy { frame[it] }) // 4000 Hz / (16 * 86 Hz)
        }
        // Pausing only the FFT processor must stop new frames even though the player keeps
        // playing.
        main.fftProcessor.isPaused = true
        frames.clear()
        idle(100)
        assertTrue(frames.isEmpty())
    }

    @Test
    fun processorsTurn16BitPcmIntoFloat() {
        // Both processors must behave alike; the expected floats are each sample divided by 32768,
        // so -32768 gives -1, 16384 gives 0.5 and 32767 gives just under 1, compared with zero
        // tolerance.
        for (processor in listOf(CppEqualizerProcessor(), RustReverbProcessor())) {
            assertEquals(4, processor.f(V.j_2(48000, 2, 2)).c)
            processor.c(V.k_2.b)
            val input = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder())
            input.asShortBuffer().put(shortArrayOf(-32768, 16384, 0, 32767))
            processor.g(input)
            val out = processor.e().asFloatBuffer()
            val floats = FloatArray(out.remaining()).also { out.get(it) }
            assertArrayEquals(floatArrayOf(-1f, 0.5f, 0f, 32767 / 32768f), floats, 0f)
            assertEquals(false, input.hasRemaining())
            val unsupported = runCatching { processor.f(V.j_2(48000, 2, 21)) }.exceptionOrNull()
            assertTrue(unsupported is V.l)
        }
    }

    @Test
    fun factoryBuildsRenderersOverOneWrappedSink() {
        val tapped = ArrayList<ByteBuffer>()
        // Setting both the USB controller and the sink listener makes the factory wrap its sink
        // twice, as the casts below expect.
        engine.usbController = UsbExclusiveController(app, EventForwarder(0, engine))
        engine.sinkListener = { tapped += it }
        val eq = CppEqualizerProcessor()
        val reverb = RustReverbProcessor()
        val fft = FftProcessor()
        val listener = c0.u_2()
        val renderers = ExtensionRenderersFactory(app, eq, reverb, fft, engine)
            .b(Handler(Looper.getMainLooper()), listener, listener, listener, listener)
        // The order and classes of all nine renderers are fixed, because the test reads the sink
        // at positions 2 and 3 and requires both to be the same object.
        assertEquals(
            listOf(o0.k_2::class, androidx.media3.decoder.ffmpeg.a_2::class, EffectsAudioRenderer::class,
                androidx.media3.decoder.ffmpeg.c_2::class, k0.e::class, i0.b_2::class, i0.b_2::class,
                p0.b_2::class, g0.f_2::class),
            renderers.map { it::class },
        )
        val sink = (renderers[2] as EffectsAudioRenderer).sink as TappedAudioSink
        assertSame(sink, (renderers[3] as androidx.media3.decoder.ffmpeg.c_2).sink)
        val usb = sink.sink as UsbExclusiveAudioSink
        assertEquals(listOf(eq, reverb, fft), usb.delegate.processors.toList())

        sink.n(U.s_2("audio/raw", 44100, 2, 2), null)
        sink.s(0, ByteBuffer.allocate(400).order(ByteOrder.nativeOrder()), 1)
        // Writing 400 bytes must hand exactly one read-only buffer to the listener and count 100
        // frames written, that is 4 bytes a frame.
        assertTrue(tapped.single().isReadOnly)
        assertEquals(100L, usb.delegate.framesWritten)

        // With neither set, the renderer's sink is S_2 itself with no wrapper around it.
        engine.usbController = null
        engine.sinkListener = null
        val plain = ExtensionRenderersFactory(app, eq, reverb, fft, engine)
            .b(Handler(Looper.getMainLooper()), listener, listener, listener, listener)
        assertTrue((plain[2] as EffectsAudioRenderer).sink is S_2)
    }

    @Test
    fun crossfadeTicksClampAndIgnoreOlderGenerations() {
        val outgoing = session("main")
        val incoming = session("crossfade")
        CrossfadeEngine.sessions["main"] = outgoing
        CrossfadeEngine.sessions["crossfade"] = incoming
        engine.currentGeneration = 3
        engine.activeCrossfade = CrossfadeSession(3, 1f, 2f)

        // Volumes scale by the target: at progress 0.25 with target 0.8 the outgoing player gets
        // 0.8 × 0.75 = 0.6 and the incoming one 0.8 × 0.25 = 0.2.
        CrossfadeCallback(engine, 3, 0.8f, outgoing, incoming).onFadeProgress(0.25f)
        assertEquals(0.6f, outgoing.player.volume, 1e-6f)
        assertEquals(0.2f, incoming.player.volume, 1e-6f)
        // Target 2 would give the outgoing player 1.5, which the assertion expects clamped to 1;
        // the incoming 0.5 needs no clamp.
        CrossfadeCallback(engine, 3, 2f, outgoing, incoming).onFadeProgress(0.25f)
        assertEquals(1f, outgoing.player.volume, 0f)
        assertEquals(0.5f, incoming.player.volume, 0f)

        // Generation 2 is older than the engine's current 3, so its progress and end must change
        // neither volumes, the active crossfade nor session ids.
        val stale = CrossfadeCallback(engine, 2, 0.8f, outgoing, incoming)
        stale.onFadeProgress(0.9f)
        stale.onFadeEnd()
        assertEquals(1f, outgoing.player.volume, 0f)
        assertTrue(engine.activeCrossfade != null)
        assertEquals("main", outgoing.sessionId)

        CrossfadeCallback(engine, 3, 2f, outgoing, incoming).onFadeEnd()
        assertEquals(null, engine.activeCrossfade)
        assertEquals("main", incoming.sessionId)
        assertEquals("crossfade", outgoing.sessionId)
    }

    @Test
    fun tickerReportsRisingProgressThenCompletesOnceUntilCancelled() {
        val seen = ArrayList<Float>()
        var ends = 0
        val listener = object : FadeListener {
            override fun onFadeProgress(progress: Float) { seen += progress }
            override fun onFadeEnd() { ends++ }
        }
        // A ticker spanning 100 ms; run() starts it and reports progress 0 at once, as the
        // cancelled case below shows.
        val ticker = ProgressTicker(Handler(Looper.getMainLooper()), 100, listener)
        ticker.startTime = android.os.SystemClock.uptimeMillis()
        ticker.run()
        idle(200)
        assertEquals(1f, seen.last(), 0f)
        assertTrue(seen.size > 3 && seen.zipWithNext().all { (a, b) -> a < b })
        assertEquals(1, ends)

        seen.clear()
        val cancelled = ProgressTicker(Handler(Looper.getMainLooper()), 100, listener)
        cancelled.startTime = android.os.SystemClock.uptimeMillis()
        cancelled.run()
        // Cancelling right after the first run leaves only that immediate 0 and no second end;
        // ends stays 1 from the ticker above.
        cancelled.cancel()
        idle(200)
        assertEquals(listOf(0f), seen)
        assertEquals(1, ends)
    }
}
