package app.audio

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.norsatix.audio_core.UsbExclusiveNative
import org.json.JSONObject

/**
 * Holds at most one open USB connection whose file descriptor is registered with the native layer,
 * and reports state changes through onStateChanged on the main thread.
 */
class UsbExclusiveController(
    context: Context,
    private val onStateChanged: EventForwarder,
) {
    val appContext = context

    val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept open while registered, because the native side receives only its file descriptor; it is
     * closed on release or on any failed registration.
     */
    private var connection: UsbDeviceConnection? = null
    var deviceName: String? = null
    var pendingPermission: ExclusiveModeCallback? = null
    private var released = false

    /**
     * Volatile so that other threads see the flag written by openExclusive and releaseDevice.
     */
    @Volatile
    var exclusiveEnabled: Boolean = false
        private set

    private val statusRunnable = DeviceEventReceiver(0, this)

    fun openExclusive(device: UsbDevice): Pair<Boolean, String?> {
        val manager = usbManager ?: return false to "UsbManager unavailable"
        // A null reason clears any earlier device without posting an event, so a successful open
        // reports only "exclusive_enabled".
        releaseDevice(statusReason = null)

        val deviceConnection = manager.openDevice(device)
            ?: return false to "UsbManager.openDevice() returned null"

        val fd = deviceConnection.fileDescriptor
        // A negative descriptor makes the connection unusable, so it is closed before returning to
        // avoid leaking the handle.
        if (fd < 0) {
            deviceConnection.close()
            return false to "Invalid USB file descriptor: $fd"
        }

        val deviceLabel = describeDevice(device)
        val response = UsbExclusiveNative.nativeRegisterDevice(
            fd,
            device.vendorId,
            device.productId,
            deviceLabel,
        )
        // The native layer replies with JSON; only "ok" true counts as success, and any other
        // reply closes the connection and returns its "error" text or a fallback message.
        val payload = runCatching { JSONObject(response) }.getOrElse {
            deviceConnection.close()
            return false to "Invalid native registration response: $response"
        }

        if (!payload.optBoolean("ok", false)) {
            deviceConnection.close()
            return false to payload.optString("error", "Unknown USB DAC registration error")
        }

        // State is stored only after native success, so a failed open leaves the controller
        // released.
        connection = deviceConnection
        this.deviceName = device.deviceName
        exclusiveEnabled = true
        notifyStatus("exclusive_enabled")
        return true to null
    }

    // Clears the native registration and closes the connection; reports only if something was active.
    fun releaseDevice(statusReason: String?) {
        // Captured before clearing, so releasing an idle controller stays silent even when a
        // reason is given.
        val hadState = exclusiveEnabled || connection != null
        exclusiveEnabled = false
        deviceName = null

        // The native clear and the close are each wrapped in runCatching, so one failure does not
        // stop the rest of the teardown.
        runCatching { UsbExclusiveNative.nativeClearDevice() }.onFailure { error ->
            AudioLog.logDebug("UsbExclusive", "nativeClearDevice error: ${error.message}")
        }

        runCatching { connection?.close() }
        connection = null

        if (hadState && statusReason != null) {
            notifyStatus(statusReason)
        }
    }

    fun notifyStatus(reason: String) {
        // The status JSON is read on the calling thread when the event happens; only the callback
        // is deferred to the main looper.
        val status = UsbExclusiveNative.nativeGetStatusJson()
        mainHandler.post {
            onStateChanged(reason, status)
        }
    }

    companion object {
        fun isAudioDevice(device: UsbDevice): Boolean {
            if (device.deviceClass == UsbConstants.USB_CLASS_AUDIO) return true
            // Checks the device class first and then each interface, so a composite device with an
            // audio interface also qualifies.
            for (index in 0 until device.interfaceCount) {
                if (device.getInterface(index).interfaceClass == UsbConstants.USB_CLASS_AUDIO) {
                    return true
                }
            }
            return false
        }

        fun describeDevice(device: UsbDevice): String {
            val product = device.productName?.trim().orEmpty()
            val manufacturer = device.manufacturerName?.trim().orEmpty()
            return when {
                // Names are trimmed, so blank ones count as empty; manufacturer "Foo" with product
                // "Bar" gives "Foo Bar", but with product "Foo Bar" it gives just "Foo Bar"; with
                // neither name, IDs 0x1A2B and 0x0003 give "USB Audio DAC (1A2B:0003)".
                product.isNotEmpty() && manufacturer.isNotEmpty() && !product.contains(manufacturer) ->
                    "$manufacturer $product"
                product.isNotEmpty() -> product
                manufacturer.isNotEmpty() -> manufacturer
                else -> "USB Audio DAC (${"%04X:%04X".format(device.vendorId, device.productId)})"
            }
        }
    }

    fun extractDevice(intent: Intent): UsbDevice? {
        // API 33 and up use ApiCompat; older releases use the deprecated untyped getter.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiCompat.getUsbDeviceExtra(intent) as UsbDevice?
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
        }
    }
}
