/*
 * Drives the crossfade engine end to end through the Flutter channels a real MainActivity
 * registers, calling the "audio_core/player" handler directly and collecting every map sent on
 * "audio_core/events". Replies and events are recorded in arrival order while the main looper is
 * advanced by hand, so each test checks state only at chosen points in time.
 */
package app.audio

import android.os.Looper
import app.vynody.player.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CrossfadeEngineTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.binaryMessenger
    /**
     * The engine instance must exist once the activity is set up, otherwise the test fails while
     * being constructed.
     */
    private val engine = CrossfadeEngine.instance!!
    private val events = ArrayList<Map<*, *>>()
    private val tone = File.createTempFile("tone", ".pcm").apply { writeBytes(ByteArray(44100 * 4) { (it * 7).toByte() }) }

    init {
        // Subscribing before any test runs makes every event sent on the channel land in events.
        messenger.streamHandlers["audio_core/events"]!!.onListen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event as Map<*, *>) }
        })
    }

    /**
     * Collects whatever the handler answers; errors are kept as their code only, and an empty list
     * means no answer has arrived.
     */
    private fun call(method: String, args: Map<String, Any?> = emptyMap()): ArrayList<Any?> {
        val replies = ArrayList<Any?>()
        messenger.methodHandlers["audio_core/player"]!!.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(value: Any?) { replies.add(value) }
            override fun notImplemented() { replies.add("notImplemented") }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(errorCode) }
        })
        return replies
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun session(id: String) = CrossfadeEngine.sessions[id]!!
    private fun states(id: String) = events.filter { it["type"] == "state" && it["id"] == id }

    @Test
    fun playAndPauseSendStateAndSpectrumEvents() {
        call("play", mapOf("path" to tone.path))
        idle(100)
        assertTrue(states("main").last()["isPlaying"] as Boolean)
        assertTrue(events.any { it["type"] == "spectrum" && it["id"] == "main" })
        call("pause")
        // idle(0) runs only the tasks already due, which is enough for the scheduled state flush.
        idle(0)
        assertEquals(false, states("main").last()["isPlaying"])
        call("play", mapOf("path" to "/missing.pcm"))
        idle(0)
        assertEquals("Source error: cannot read /missing.pcm", states("main").last()["error"])
        assertEquals(listOf("notImplemented"), call("other"))
    }

    @Test
    fun stateEventsGoOutInOneFlushAndCancelDropsThem() {
        engine.notifyPlayerChanged("main")
        engine.notifyPlayerChanged("crossfade")
        // Both notifications are queued under one scheduled flush; nothing reaches the sink until
        // the looper runs it, and they then go out in call order.
        assertTrue(engine.flushScheduled && events.isEmpty())
        idle(0)
        assertEquals(listOf("main", "crossfade"), events.map { it["id"] })
        engine.notifyPlayerChanged("main")
        // Cancelling the stream before the flush runs drops the queued event and leaves
        // pendingEvents empty.
        messenger.streamHandlers["audio_core/events"]!!.onCancel(null)
        idle(0)
        assertEquals(2, events.size)
        assertTrue(engine.pendingEvents.isEmpty())
    }

    @Test
    fun crossfadeSwapsSessionsOnceAndStaleEndsChangeNothing() {
        call("play", mapOf("path" to tone.path))
        idle(40)
        val outgoing = session("main")
        val incoming = session("crossfade")
        call("crossfade", mapOf("path" to tone.path, "durationMs" to 100, "volume" to 0.8))
        // Halfway through the 100 ms fade both players sound, with volumes that still add up to
        // the 0.8 target.
        idle(50)
        assertTrue(outgoing.player.volume in 0.01f..0.79f)
        assertEquals(0.8f, outgoing.player.volume + incoming.player.volume, 0.001f)
        idle(100)
        assertEquals("main", incoming.sessionId)
        assertEquals("crossfade", outgoing.sessionId)
        assertEquals(incoming, session("main"))
        assertEquals(0.8f, incoming.player.volume, 0.001f)
        assertFalse(outgoing.player.isPlaying())
        // Finishing a generation older than the current one leaves the swapped sessions as they
        // are.
        engine.finishCrossfade(engine.currentGeneration - 1)
        assertEquals(incoming, session("main"))
    }

    @Test
    fun transitionFadesOutThenLoadsSeeksAndFadesInAndANewerOneWins() {
        call("play", mapOf("path" to tone.path))
        idle(40)
        session("main").player.P(0.6f)
        val older = call("transition", mapOf("path" to tone.path, "durationMs" to 100))
        idle(20)
        // The newer transition takes over while the older one is still fading out: the older call
        // gets no answer, the newer answers true, and playback resumes at 300 ms or later.
        val newer = call("transition", mapOf("path" to tone.path, "durationMs" to 40, "crossfade" to true, "startPositionMs" to 300))
        idle(200)
        assertEquals(emptyList<Any?>(), older)
        assertEquals(listOf(true), newer)
        val player = session("main").player
        assertTrue(player.isPlaying())
        assertTrue(player.currentPosition() >= 300)
        assertTrue(player.volume > 0.4f)
    }

    @Test
    fun stopFadesOutAndLeavesThePlayerStoppedAtVolume() {
        call("play", mapOf("path" to tone.path))
        idle(40)
        call("stop", mapOf("durationMs" to 60, "volume" to 0.5))
        // At 30 ms of a 60 ms fade the player still plays; once the fade is over it is stopped
        // with its volume set back to 0.5.
        idle(30)
        assertTrue(session("main").player.isPlaying())
        idle(60)
        assertFalse(session("main").player.isPlaying())
        assertEquals(0.5f, session("main").player.volume)
    }

    @Test
    fun setReverbReachesEverySession() {
        call("setReverb", mapOf("roomSize" to 0.3, "bypass" to true))
        for (id in listOf("main", "crossfade")) {
            assertEquals(0.3f, session(id).rustReverbProcessor.roomSize)
            assertTrue(session(id).rustReverbProcessor.bypass)
        }
    }

    @Test
    fun exportAnswersItsOutcomeAndClearsThePendingEntry() {
        val out = File(tone.parent, "out.m4a")
        val done = call("export", mapOf("inputPath" to tone.path, "outputPath" to out.path))
        // A failed export still answers through success, with a map carrying errorCode, so the
        // test reads the code from its single reply.
        val failed = call("export", mapOf("inputPath" to "/missing.pcm", "outputPath" to "/x.m4a"))
        idle(0)
        assertEquals(listOf(mapOf("success" to true, "engine" to "Media3Transformer", "outputPath" to out.path, "outputFormat" to "m4a")), done)
        assertEquals("transformer_failed", (failed.single() as Map<*, *>)["errorCode"])
        assertTrue(out.exists())
        assertTrue(engine.pending.isEmpty())
    }
}
