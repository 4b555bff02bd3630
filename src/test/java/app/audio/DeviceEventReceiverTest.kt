/*
 * Covers two uses of DeviceEventReceiver: HDMI audio plug broadcasts updating an owner's
 * capabilities, and storage broadcasts forwarded as maps to a StorageMonitor's event sink.
 */
package app.audio

import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import app.audio.dispatch.b_2
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.StorageMonitor

@RunWith(RobolectricTestRunner::class)
class DeviceEventReceiverTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun capabilitiesFollowRealHdmiChangesNotTheStickyReplay() {
        val owner = b0.U_2()
        val plugged = Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
            .putExtra(AudioManager.EXTRA_ENCODINGS, intArrayOf(2, 5)).putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6)
        // The sticky broadcast is sent before registering, so registration replays it; the
        // receiver must ignore that replay and react only to the later live broadcast.
        context.sendStickyBroadcast(plugged)
        context.registerReceiver(DeviceEventReceiver(2, owner), IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(owner.capabilities)
        context.sendBroadcast(plugged)
        shadowOf(Looper.getMainLooper()).idle()
        // The capabilities take the encodings list and the maximum channel count from the intent's
        // extras.
        assertEquals(b_2(listOf(2, 5), 6), owner.capabilities)
    }

    @Test fun storageActionsReachTheMonitorSink() {
        val events = ArrayList<Any?>()
        val monitor = StorageMonitor().apply {
            eventSink = object : EventChannel.EventSink {
                override fun success(event: Any?) { events += event }
            }
        }
        val receiver = DeviceEventReceiver(3, monitor)
        receiver.onReceive(context, Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/usb")))
        receiver.onReceive(context, Intent(Intent.ACTION_MEDIA_BAD_REMOVAL))
        // Calls onReceive directly: the path comes from the intent's data URI, null without one,
        // and an action with no mapping gets type "unknown".
        receiver.onReceive(context, Intent(Intent.ACTION_MEDIA_CHECKING, Uri.parse("file:///storage/sd")))
        assertEquals(listOf(mapOf("type" to "mounted", "path" to "/storage/usb"), mapOf("type" to "bad_removal", "path" to null),
            mapOf("type" to "unknown", "path" to "/storage/sd")), events)
    }
}
