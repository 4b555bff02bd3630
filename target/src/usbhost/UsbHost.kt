// Host stand-in: the USB host under Robolectric (a shadow of UsbManager over Robolectric's): USB
// audio devices with a device node, the permission dialog, openDevice with a file descriptor.
package usbhost

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbManager
import java.io.File
import java.io.RandomAccessFile

@Implements(UsbManager::class)
class UsbHost : ShadowUsbManager() {
    @Implementation
    fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        pending = device to pi
    }

    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection? =
        if (device.deviceName in deviceList) DacConnection(device) else null

    /** A connection over an open device node: its descriptor is the node's own. */
    class DacConnection(device: UsbDevice) : UsbDeviceConnection(device) {
        private val node = File.createTempFile("usb", ".node").apply { deleteOnExit() }
        private val file = RandomAccessFile(node, "rw")
        private val fd = File("/proc/self/fd").listFiles()!!
            .first { runCatching { it.canonicalFile == node.canonicalFile }.getOrDefault(false) }.name.toInt()
        private var closed = false

        override fun getFileDescriptor() = if (closed) -1 else fd

        override fun close() {
            closed = true
            file.close()
        }
    }

    companion object {
        /** The request waiting for the permission dialog's answer. */
        var pending: Pair<UsbDevice, PendingIntent>? = null

        private val app get() = RuntimeEnvironment.getApplication()
        private val manager get() = app.getSystemService(UsbManager::class.java)!!
        private val host get() = Shadow.extract<UsbHost>(manager)

        /** Plugs in a device: an audio streaming interface when [audio], else a vendor one. */
        @JvmStatic @JvmOverloads
        fun attach(
            name: String, vendorId: Int, productId: Int, audio: Boolean, permitted: Boolean,
            manufacturer: String? = null, product: String? = null,
        ): UsbDevice {
            val config = UsbConfiguration(1, null, 0x80, 50)
            config.setInterfaces(arrayOf(UsbInterface(0, 0, null, if (audio) 1 else 0xFF, 2, 0)))
            val serial = object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = name
            }
            val device = UsbDevice.Builder(
                name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.0", arrayOf(config),
                name, audio, false, false, false, false,
            ).build(serial)
            host.addOrUpdateUsbDevice(device, permitted)
            app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
            return device
        }

        @JvmStatic
        fun detach(name: String) {
            val device = manager.deviceList[name] ?: return
            host.removeUsbDevice(device)
            app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        }

        /** The user's answer to the permission dialog reaches the waiting request's PendingIntent. */
        @JvmStatic
        fun answer(granted: Boolean) {
            val (device, pi) = pending ?: return
            pending = null
            if (granted) host.addOrUpdateUsbDevice(device, true)
            pi.send(
                app, 0,
                Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted),
            )
        }
    }
}
