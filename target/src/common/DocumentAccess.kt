// Stand-in for a plugin's shared encoders: an audio device as a map for Dart.
package common

import android.media.AudioDeviceInfo

object DocumentAccess {
    @JvmStatic fun encodeDevice(device: AudioDeviceInfo): Map<String, Any?> = mapOf(
        "id" to device.id,
        "type" to device.type,
        "productName" to device.productName?.toString(),
        "address" to device.address,
        "isSink" to device.isSink,
        "isSource" to device.isSource,
    )
}
