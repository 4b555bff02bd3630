package app.audio.dispatch

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import common.DocumentAccess
import engine.AudioCapabilitiesWatcher
import media.AttributesSpec
import platform.SystemInfo
import session.AudioEventSink

/**
 * Audio device callback that either refreshes a capabilities watcher ([kind] 0)
 * or forwards the changed devices to an event sink (any other [kind]).
 */
class AudioDeviceDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : AudioDeviceCallback() {
    /**
     * With kind 0, any added device triggers a fresh capability resolution against the current
     * routed device. The added list itself is not read.
     */
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
        when (kind) {
            0 -> {
                val owner = target as AudioCapabilitiesWatcher
                owner.publish(
                    CapabilityResolver.resolve(
                        owner.context,
                        owner.attributes as AttributesSpec?,
                        owner.routedDevice as AudioDeviceInfo?,
                    ),
                )
            }
            else -> {
                // Each device is encoded separately and sent under the callback's own name, so an
                // empty array sends an empty list.
                val stream = target as AudioEventSink
                stream.send(
                    "onAudioDevicesAdded",
                    addedDevices.map { device ->
                        DocumentAccess.encodeDevice(device)
                    },
                )
            }
        }
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        when (kind) {
            0 -> {
                val owner = target as AudioCapabilitiesWatcher
                val routedDevice = owner.routedDevice as AudioDeviceInfo?
                // Read only for its class-initialization side effect.
                SystemInfo.deviceDescription
                // A null routed device never equals a removed device, so nothing is cleared in
                // that case.
                val removedConnectedDevice =
                    removedDevices.any { device ->
                        device == routedDevice
                    }
                // Clearing the routed device before resolving keeps capabilities from being
                // computed for a device that has just gone.
                if (removedConnectedDevice) {
                    owner.routedDevice = null
                }
                owner.publish(
                    CapabilityResolver.resolve(
                        owner.context,
                        owner.attributes as AttributesSpec?,
                        owner.routedDevice as AudioDeviceInfo?,
                    ),
                )
            }
            else -> {
                val stream = target as AudioEventSink
                stream.send(
                    "onAudioDevicesRemoved",
                    removedDevices.map { device ->
                        DocumentAccess.encodeDevice(device)
                    },
                )
            }
        }
    }
}
