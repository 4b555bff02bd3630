/*
 * One BroadcastReceiver class serves four different owners, chosen by kind. Kind 0 handles the USB
 * permission result, attach and detach broadcasts for a UsbExclusiveController. Kind 1 posts a
 * DispatchedTask to the owner's executor a. Kind 2 passes the value built by b_2.c to the owner's
 * a. Any other kind maps storage media actions to short type strings and sends them, with the data
 * path, to a StorageMonitor's eventSink. The owner is cast according to kind, so the kind and the
 * owner's type passed to the constructor must match, or onReceive throws ClassCastException.
 */
package app.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.media.AudioDeviceInfo
import b0.U_2
import app.audio.dispatch.b_2
import storage.StorageMonitor
import X.x_2

// kind selects which owner this receiver serves and how the broadcast is handled
class DeviceEventReceiver : BroadcastReceiver {
    /**
     * 0, 1 and 2 select their own branches, and every other value selects the storage-media
     * branch.
     */
    val kind: Int
    val owner: Any

    constructor(kind: Int, owner: Any) : super() {
        this.kind = kind
        this.owner = owner
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (this.kind) {
            0 -> {
                val controller = owner as UsbExclusiveController
                if (intent == null) return
                val action = intent.action ?: return
                when (action) {
                    "com.norsatix.audio_core.USB_EXCLUSIVE_PERMISSION" -> {
                        val device: UsbDevice? = controller.extractDevice(intent)
                        // A missing "permission" extra reads as false and is treated as a denial.
                        val granted = intent.getBooleanExtra("permission", false)
                        val pending = controller.pendingPermission
                        controller.pendingPermission = null
                        if (granted && device != null) {
                            // openExclusive returns a pair. Its success flag and error text are
                            // passed on unchanged to the pending callback.
                            val (success, error) = controller.openExclusive(device)
                            // The pending callback is cleared before invoking, so each permission
                            // request gets exactly one result.
                            pending?.invoke(success, error)
                        } else {
                            // This branch runs both when permission is not granted and when it is
                            // granted but no device could be extracted. Both cases report the same
                            // message.
                            pending?.invoke(false, "USB permission denied by user")
                        }
                    }
                    "android.hardware.usb.action.USB_DEVICE_ATTACHED" -> {
                        val device: UsbDevice? = controller.extractDevice(intent)
                        // Devices that isAudioDevice rejects are ignored, with no log and no
                        // status.
                        if (device != null && UsbExclusiveController.isAudioDevice(device)) {
                            AudioLog.logDebug("UsbExclusive", "USB audio device attached: ${UsbExclusiveController.describeDevice(device)}")
                            controller.notifyStatus("device_attached")
                        }
                    }
                    "android.hardware.usb.action.USB_DEVICE_DETACHED" -> {
                        val device: UsbDevice? = controller.extractDevice(intent)
                        // A device counts as the active one only when its deviceName matches the
                        // controller's. Detaching it releases the device. Other audio devices only
                        // trigger a status notification, and non-audio devices are ignored.
                        if (device != null && device.deviceName == controller.deviceName) {
                            AudioLog.logDebug("UsbExclusive", "Active exclusive USB DAC detached: ${UsbExclusiveController.describeDevice(device)}")
                            controller.releaseDevice("device_detached")
                        } else if (device != null && UsbExclusiveController.isAudioDevice(device)) {
                            controller.notifyStatus("device_detached")
                        }
                    }
                }
            }
            1 -> {
                (owner as x_2).a.execute(DispatchedTask(5, this, context))
            }
            2 -> {
                // Skips the sticky broadcast replayed when the receiver is registered, so only
                // broadcasts sent after registration are handled.
                if (isInitialStickyBroadcast) return
                val receiver = owner as U_2
                receiver.a(b_2.c(context, intent, receiver.j as U.d_2?, receiver.i as AudioDeviceInfo?))
            }
            else -> {
                if (intent == null) return
                val action = intent.action ?: return
                // The path is null when the intent has no data URI. The event is still sent, with
                // a null path.
                val path = intent.data?.path
                // Example: MEDIA_MOUNTED becomes "mounted". Any action not listed here becomes
                // "unknown" rather than being dropped.
                val type = when (action) {
                    "android.intent.action.MEDIA_EJECT" -> "eject"
                    "android.intent.action.MEDIA_REMOVED" -> "removed"
                    "android.intent.action.MEDIA_UNMOUNTED" -> "unmounted"
                    "android.intent.action.MEDIA_MOUNTED" -> "mounted"
                    "android.intent.action.MEDIA_BAD_REMOVAL" -> "bad_removal"
                    else -> "unknown"
                }
                val watcher = owner as StorageMonitor
                // When eventSink is null, the event is silently discarded.
                watcher.eventSink?.success(mapOf("type" to type, "path" to path))
            }
        }
    }
}
