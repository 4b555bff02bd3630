/*
 * Tests the USB exclusive-output path under Robolectric, with UsbHost registered as a shadow that
 * attaches, detaches and answers permission for test devices. Method calls go through
 * UsbMethodHandler into the controller, device broadcasts go through a registered receiver, and
 * status changes come back as maps on the engine's status sink. The main looper is idled after
 * each call, so posted replies and broadcasts are delivered before the assertions. The sink tests
 * feed PCM through UsbExclusiveAudioSink and check float conversion, the native stream status and
 * clock, and fallback to the delegate.
 */
package app.audio

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Looper
import app.audio.dispatch.O_2
import app.audio.dispatch.S_2
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import com.norsatix.audio_core.UsbExclusiveNative
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import usbhost.UsbHost
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbHost::class])
class UsbExclusiveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine = CrossfadeEngine()
    private val events = ArrayList<Map<*, *>>()
    /**
     * Recreated before each test, so no exclusive state carries over between tests.
     */
    private lateinit var controller: UsbExclusiveController

    @Before
    fun setUp() {
        // Native device state and UsbHost.pending are reset first, because both outlive a single
        // test.
        UsbExclusiveNative.nativeClearDevice()
        UsbHost.pending = null
        engine.appContext = app
        controller = UsbExclusiveController(app, EventForwarder(0, engine))
        // The engine must point at this controller, or getStatus answers USB_UNAVAILABLE as
        // getStatusUnavailableAndNotImplemented shows.
        engine.usbController = controller
        // Every status event is collected as a map, so tests can check event names and their
        // statusJson.
        engine.statusSink = object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event as Map<*, *> }
        }
        val filter = IntentFilter("com.norsatix.audio_core.USB_EXCLUSIVE_PERMISSION")
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // Permission answers and attach and detach broadcasts reach the controller through this
        // one receiver.
        app.registerReceiver(DeviceEventReceiver(0, controller), filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Keeps the last answer as a single value: successes as they are, errors as "code: message"
     * and notImplemented as that word, so one equality check covers all three.
     */
    private class Reply : MethodChannel.Result {
        var value: Any? = null
        override fun success(value: Any?) { this.value = value }
        override fun notImplemented() { value = "notImplemented" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "$errorCode: $errorMessage" }
        /**
         * A reply still waiting holds null, so this cast is only valid once an answer has arrived.
         */
        val map get() = value as Map<*, *>
    }

    private fun call(method: String, args: Map<String, Any?>? = null) =
        Reply().also { UsbMethodHandler(engine, 0).onMethodCall(MethodCall(method, args), it); idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun enable(name: String? = null) = call("setExclusiveMode", mapOf("enabled" to true, "deviceName" to name))
    /**
     * Parses a status JSON string, by default a fresh getStatus answer.
     */
    private fun status(json: Any? = call("getStatus").value) = JSONObject(json as String)
    private fun devices() = (call("listDevices").value as List<*>).map { it as Map<*, *> }.associateBy { it["deviceName"] }
    private fun eventNames() = events.map { it["event"] }
    /**
     * Attaches the audio DAC with vendor 0x1234 and product 0x5678, already permitted unless told
     * otherwise.
     */
    private fun dac(permitted: Boolean = true) = UsbHost.attach(DAC, 0x1234, 0x5678, audio = true, permitted, "Acme", "DAC")

    @Test
    fun listDevicesShowsAudioDevicesOnly() {
        dac()
        UsbHost.attach("/dev/bus/usb/001/003", 0x0A12, 0x0001, audio = true, permitted = false)
        UsbHost.attach("/dev/bus/usb/001/004", 0x0781, 0x5581, audio = false, permitted = true)
        val devices = devices()
        // The non-audio device at 004 is left out even though it has permission.
        assertEquals(setOf(DAC, "/dev/bus/usb/001/003"), devices.keys)
        assertEquals(
            mapOf("deviceName" to DAC, "productName" to "Acme DAC", "manufacturerName" to "Acme", "vendorId" to 0x1234,
                "productId" to 0x5678, "hasPermission" to true, "isActiveExclusive" to false),
            devices[DAC],
        )
        // A device without names gets a product name built from its vendor and product ids as four
        // upper-case hex digits each, here 0x0A12 and 0x0001.
        assertEquals("USB Audio DAC (0A12:0001)", devices["/dev/bus/usb/001/003"]!!["productName"])
        assertEquals(false, devices["/dev/bus/usb/001/003"]!!["hasPermission"])
    }

    @Test
    fun setExclusiveModeWithPermissionOpensTheDac() {
        dac()
        // With permission already granted, the reply arrives during this same call, and its
        // statusJson names the device as manufacturer and product joined by a space.
        val reply = enable().map
        assertEquals(true, reply["ok"])
        assertEquals("Acme DAC", status(reply["statusJson"]).getString("device"))
        assertEquals(0x1234, status().getInt("vendorId"))
        assertEquals(true, devices()[DAC]!!["isActiveExclusive"])
    }

    @Test
    fun permissionAnswerGrantedOpensTheDac() {
        dac(permitted = false)
        val reply = enable()
        // Without permission, the call stays unanswered until the permission answer is delivered
        // and the looper idles.
        assertEquals(null, reply.value)
        UsbHost.answer(true)
        idle()
        assertEquals(true, reply.map["ok"])
        assertTrue(status().getBoolean("registered"))
        assertEquals(true, devices()[DAC]!!["hasPermission"])
    }

    @Test
    fun permissionBranches() {
        dac(permitted = false)
        val first = enable()
        val second = enable()
        // The second request supersedes the first: the first is answered at once with an error
        // while the second waits.
        assertEquals("Superseded by a new USB permission request", first.map["error"])
        assertEquals(null, second.value)
        UsbHost.answer(false)
        idle()
        // A denial answers ok false and leaves nothing registered.
        assertEquals(listOf(false, "USB permission denied by user"), listOf(second.map["ok"], second.map["error"]))
        assertEquals(false, status().getBoolean("registered"))
        // Granted, but the broadcast carries no device.
        val third = enable()
        // A granted broadcast that carries no device is answered the same way as a denial.
        app.sendBroadcast(Intent("com.norsatix.audio_core.USB_EXCLUSIVE_PERMISSION").putExtra("permission", true))
        idle()
        assertEquals("USB permission denied by user", third.map["error"])
    }

    @Test
    fun setExclusiveModeWithoutDacFails() {
        UsbHost.attach("/dev/bus/usb/001/004", 0x0781, 0x5581, audio = false, permitted = true)
        // Only a non-audio device is attached, so the reply fails and carries the same statusJson
        // that getStatus gives.
        assertEquals(mapOf("ok" to false, "error" to "No USB Audio DAC connected", "statusJson" to call("getStatus").value), enable().value)
    }

    @Test
    fun alreadyExclusiveAnswersOkWithoutReopening() {
        dac()
        enable()
        assertEquals(true, enable(DAC).map["ok"])
        // Asking again by device name answers ok, but exclusive_enabled is sent only once.
        assertEquals(1, eventNames().count { it == "exclusive_enabled" })
    }

    @Test
    fun disableReleasesTheDac() {
        dac()
        enable()
        // Disabling answers ok with a status that is no longer registered and sends a final
        // exclusive_disabled event.
        val reply = call("setExclusiveMode", mapOf("enabled" to false)).map
        assertEquals(true, reply["ok"])
        assertEquals(false, status(reply["statusJson"]).getBoolean("registered"))
        assertEquals("exclusive_disabled", eventNames().last())
        assertEquals(false, controller.exclusiveEnabled)
    }

    @Test
    fun getStatusUnavailableAndNotImplemented() {
        assertEquals(false, status().getBoolean("registered"))
        // Unknown methods such as reset answer notImplemented.
        assertEquals("notImplemented", call("reset").value)
        engine.usbController = null
        // With no controller on the engine, getStatus fails with USB_UNAVAILABLE.
        assertEquals("USB_UNAVAILABLE: UsbExclusiveManager is not initialized", call("getStatus").value)
    }

    @Test
    fun statusEventsForAudioDevices() {
        dac()
        UsbHost.attach("/dev/bus/usb/001/004", 0x0781, 0x5581, audio = false, permitted = true)
        UsbHost.detach(DAC)
        idle()
        // Only the DAC produces events; the non-audio attach adds none. The detach event's status
        // is no longer registered.
        assertEquals(listOf("device_attached", "device_detached"), eventNames())
        assertEquals(false, status(events.last()["statusJson"]).getBoolean("registered"))
    }

    @Test
    fun detachOfActiveDacReleasesIt() {
        dac()
        enable()
        // Detaching the device in use also turns exclusive mode off and unregisters it.
        UsbHost.detach(DAC)
        idle()
        assertEquals("device_detached", eventNames().last())
        assertEquals(false, controller.exclusiveEnabled)
        assertEquals(false, status().getBoolean("registered"))
    }

    /**
     * Each sink gets a new FftProcessor, which the conversion test reads the converted samples
     * back from.
     */
    private fun sink(delegate: S_2 = S_2(O_2(app))) = UsbExclusiveAudioSink(delegate, controller, FftProcessor())
    /**
     * The status check below reads these values back as sampleRate 48000 and channels 2.
     */
    private fun raw(encoding: Int) = U.s_2("audio/raw", 48000, 2, encoding)
    /**
     * A direct buffer holding the given bytes, flipped so they are ready to read.
     */
    private fun pcm(vararg b: Int): ByteBuffer = ByteBuffer.allocateDirect(b.size).put(ByteArray(b.size) { b[it].toByte() }).flip()

    @Test
    fun exclusiveSinkConvertsPcmToFloat() {
        dac()
        enable()
        val float = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).putFloat(-1f).putFloat(0.5f).flip()
        // -1 and 0.5 at 16, 24 and 32 bits (little-endian) and as floats.
        val inputs = mapOf(2 to pcm(0, 0x80, 0, 0x40), 21 to pcm(0, 0, 0x80, 0, 0, 0x40), 22 to pcm(0, 0, 0, 0x80, 0, 0, 0, 0x40), 4 to float)
        for ((encoding, input) in inputs) {
            val sink = sink()
            sink.n(raw(encoding), null)
            assertTrue(sink.s(0, input, 0))
            // The converted float samples are read back from the FFT processor in native byte
            // order.
            val out = sink.fftProcessor.e().order(ByteOrder.nativeOrder())
            assertEquals(listOf(-1f, 0.5f), List(out.remaining() / 4) { out.getFloat() })
        }
    }

    @Test
    fun exclusiveSinkDrivesTheNativeStream() {
        dac()
        enable()
        val sink = sink()
        // A volume set before the format is configured still shows in status as 0.5, and the
        // stream reports paused until d() is called.
        sink.C(0.5f)
        sink.n(raw(2), null)
        val keys = listOf("streaming", "sampleRate", "channels", "bitDepth", "paused", "volume")
        assertEquals(listOf(true, 48000, 2, 16, true, 0.5), status().let { s -> keys.map { s[it] } })
        sink.d()
        // 19200 bytes of 16-bit stereo are 4800 frames, 100 ms at 48000 Hz, which adds 100000 to
        // the starting timestamp of 1000, giving 101000.
        sink.s(1000, pcm(*IntArray(4800 * 4)), 0)
        assertEquals(101_000L, sink.u(false))
        // After a discontinuity the clock runs from the new timestamp, not ahead of it.
        sink.B()
        sink.s(500_000, pcm(*IntArray(4800 * 4)), 0)
        // 500000 plus the same 100000 gives 600000.
        assertEquals(600_000L, sink.u(false))
        // The remaining calls trace the flags: after b() and a 100-frame write j() is true, i()
        // makes a() false, and d() makes it true again.
        sink.b()
        sink.s(2000, pcm(*IntArray(400)), 0)
        assertTrue(sink.j())
        sink.i()
        assertFalse(sink.a())
        sink.d()
        assertTrue(sink.a())
        sink.flush()
        // flush() resets the played frame count, and reset() and release() each end streaming.
        assertEquals(0, status().getLong("playedFrames"))
        sink.reset()
        assertEquals(false, status()["streaming"])
        sink.n(raw(2), null)
        sink.release()
        assertEquals(false, status()["streaming"])
    }

    @Test
    fun sinkFallsThroughToDelegate() {
        val delegate = S_2(O_2(app))
        val sink = sink(delegate)
        sink.n(raw(2), null)
        sink.s(0, pcm(0, 0, 0, 0), 0)
        // Without exclusive mode, the 4 bytes, one 16-bit stereo frame, go to the delegate.
        assertEquals(1L, delegate.framesWritten)
        dac()
        enable()
        sink.n(raw(2), null)
        assertEquals(true, status()["streaming"])
        // A non-raw format ends the native stream and is configured on the delegate instead, which
        // records 44100.
        sink.n(U.s_2("audio/mp4a-latm", 44100, 2, 2), null)
        assertEquals(false, status()["streaming"])
        assertEquals(44100, delegate.format!!.a)
    }

    private companion object {
        const val DAC = "/dev/bus/usb/001/002"
    }
}
