/*
 * Checks both modes of AudioDeviceDispatcher, chosen by its first argument. Mode 0 updates an
 * AudioCapabilitiesWatcher, and mode 1 forwards added and removed devices to an event sink. In the
 * first test an HDMI device advertising AC3 at 48000 Hz in 5.1 is the routed device. Capabilities
 * are rebuilt from it when a device is added and reset once it is removed.
 */
package app.audio.dispatch

import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioProfile
import common.DocumentAccess
import engine.AudioCapabilitiesWatcher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AudioDeviceDispatcherTest {
    private val hdmi = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).setProfiles(listOf(
        AudioProfile(AudioFormat.ENCODING_AC3, intArrayOf(48000), intArrayOf(AudioFormat.CHANNEL_OUT_5POINT1), intArrayOf(), 0))).build()
    private val usb = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build()

    @Test fun capabilitiesRepublishedAndRemovedRoutedDeviceForgotten() {
        val watcher = AudioCapabilitiesWatcher(RuntimeEnvironment.getApplication()).apply { routedDevice = hdmi }
        val callback = AudioDeviceDispatcher(0, watcher)
        callback.onAudioDevicesAdded(arrayOf(usb))
        // Adding the USB headset republishes capabilities from the routed HDMI profile, giving AC3
        // with 6 channels for 5.1.
        assertEquals(b_2(listOf(AudioFormat.ENCODING_AC3), 6), watcher.capabilities)
        callback.onAudioDevicesRemoved(arrayOf(usb))
        // Removing a device that is not routed keeps the routed one.
        assertSame(hdmi, watcher.routedDevice)
        callback.onAudioDevicesRemoved(arrayOf(usb, hdmi))
        assertNull(watcher.routedDevice)
        assertEquals(b_2.DEFAULT, watcher.capabilities)
    }

    @Test fun deviceChangesSentEncoded() {
        val sent = ArrayList<Pair<String, Any?>>()
        // Each callback sends its method name together with the devices encoded in the order
        // given.
        val callback = AudioDeviceDispatcher(1, session.AudioEventSink { method, args -> sent += method to args })
        callback.onAudioDevicesAdded(arrayOf(hdmi, usb))
        callback.onAudioDevicesRemoved(arrayOf(usb))
        val encoded = { d: AudioDeviceInfo -> DocumentAccess.encodeDevice(d) }
        assertEquals(listOf("onAudioDevicesAdded" to listOf(encoded(hdmi), encoded(usb)),
            "onAudioDevicesRemoved" to listOf(encoded(usb))), sent)
    }
}
