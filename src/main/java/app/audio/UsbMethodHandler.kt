/*
 * Serves Flutter method-channel calls for two features, USB exclusive audio output and
 * document-tree storage, choosing the feature by the variant given at construction. USB calls read
 * and change the engine's USB controller and report through ExclusiveModeCallback. That callback
 * runs at once, or it is parked as the controller's pending permission callback while the system
 * asks the user. Storage calls check the activity and the argument map on the calling thread, then
 * start a background task on a new thread and hand it a ResultWrapper. No reply is sent on the
 * calling thread once a task has started. The directory picker instead parks its wrapper on the
 * engine's pendingPick field.
 */
package app.audio

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.norsatix.audio_core.UsbExclusiveNative
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * The plugin supplies all shared state the calls read or set: usbController, activity, appContext
 * and pendingPick. The variant only picks which group of calls this handler answers.
 */
class UsbMethodHandler(
    private val plugin: CrossfadeEngine,
    private val variant: Int,
) : MethodCallHandler {
    /**
     * Variant 0 serves USB exclusive-mode calls; any other variant serves document-tree storage
     * calls. Each path replies once.
     */
    override fun onMethodCall(call: MethodCall, reply: Result) {
        when (variant) {
            0 -> {
                // Without a controller, every USB method fails with USB_UNAVAILABLE before its
                // name is examined, unknown methods included.
                val controller = plugin.usbController
                if (controller == null) {
                    reply.error(
                        "USB_UNAVAILABLE",
                        "UsbExclusiveManager is not initialized",
                        null
                    )
                    return
                }
                when (call.method) {
                    "listDevices" -> {
                        // A missing UsbManager yields an empty list rather than an error.
                        val usbManager = controller.usbManager
                        val devices = if (usbManager == null) {
                            emptyList()
                        } else {
                            // Only devices accepted by isAudioDevice are listed. isActiveExclusive
                            // is true only for the device named by the controller while exclusive
                            // mode is on. Example: with exclusive mode on for device A, listing A
                            // and B gives true for A and false for B.
                            usbManager.deviceList.values
                                .filter(UsbExclusiveController::isAudioDevice)
                                .map { device ->
                                    mapOf(
                                        "deviceName" to device.deviceName,
                                        "productName" to UsbExclusiveController.describeDevice(
                                            device
                                        ),
                                        "manufacturerName" to (device.manufacturerName ?: ""),
                                        "vendorId" to device.vendorId,
                                        "productId" to device.productId,
                                        "hasPermission" to usbManager.hasPermission(device),
                                        "isActiveExclusive" to
                                            (controller.exclusiveEnabled &&
                                                device.deviceName == controller.deviceName),
                                    )
                                }
                        }
                        reply.success(devices)
                    }

                    "setExclusiveMode" -> {
                        // A missing enabled argument counts as false, so a call without it
                        // disables exclusive mode.
                        val enabled = call.argument<Boolean>("enabled") ?: false
                        val deviceName = call.argument<String>("deviceName")
                        // Disabling releases the device and clears the engine's exclusive flag
                        // before replying with the native status JSON. It does so whether or not a
                        // device was open.
                        if (!enabled) {
                            controller.releaseDevice("exclusive_disabled")
                            CrossfadeEngine.updateExclusiveState(false)
                            reply.success(
                                mapOf(
                                    "ok" to true,
                                    "statusJson" to UsbExclusiveNative.nativeGetStatusJson()
                                )
                            )
                            return
                        }
                        // Every outcome from here on is reported through this callback rather than
                        // through reply directly.
                        val result = ExclusiveModeCallback(plugin, reply, controller)
                        // Here a missing UsbManager is a failure, unlike listDevices, which
                        // returns an empty list.
                        val usbManager = controller.usbManager
                        if (usbManager == null) {
                            result(false, "UsbManager unavailable on this device")
                            return
                        }
                        // A null or blank deviceName takes the first audio device in the manager's
                        // list. Otherwise only an exact name match qualifies, so an unknown name
                        // fails even when other DACs are connected.
                        val devices = usbManager.deviceList.values
                            .filter(UsbExclusiveController::isAudioDevice)
                        val device = if (deviceName.isNullOrBlank()) {
                            devices.firstOrNull()
                        } else {
                            devices.firstOrNull { it.deviceName == deviceName }
                        }
                        if (device == null) {
                            result(false, "No USB Audio DAC connected")
                            return
                        }
                        // Asking again for the device already held exclusively succeeds at once,
                        // without reopening it.
                        if (controller.exclusiveEnabled &&
                            controller.deviceName == device.deviceName
                        ) {
                            result(true, null)
                            return
                        }
                        // When permission is already granted, the device is opened here, and the
                        // success flag and message pair from openExclusive becomes the result.
                        if (usbManager.hasPermission(device)) {
                            val status = controller.openExclusive(device)
                            result(status.first, status.second)
                            return
                        }
                        // Only one permission request is tracked at a time. An earlier caller
                        // still waiting is answered with failure before its callback is replaced,
                        // so that call still gets a reply.
                        controller.pendingPermission?.invoke(
                            false,
                            "Superseded by a new USB permission request"
                        )
                        // The callback is stored before requestPermission runs, so it is in place
                        // when the answer comes back.
                        controller.pendingPermission = result
                        val action =
                            "com.norsatix.audio_core.USB_EXCLUSIVE_PERMISSION"
                        val intent = Intent(action)
                        // Setting the package limits the permission broadcast to receivers inside
                        // this app.
                        intent.`package` = controller.appContext.packageName
                        // From Android 12 (S) on, a PendingIntent must declare whether it is
                        // mutable. It is made mutable so the system can add the device and grant
                        // extras to the broadcast.
                        val flags =
                            PendingIntent.FLAG_UPDATE_CURRENT or
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    PendingIntent.FLAG_MUTABLE
                                } else {
                                    0
                                }
                        // Request code 0 and a fixed action mean repeated requests share one
                        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
                        val pendingIntent = PendingIntent.getBroadcast(
                            controller.appContext,
                            0,
                            intent,
                            flags,
                        )
                        // No reply is sent here; the call is answered later through
                        // controller.pendingPermission.
                        usbManager.requestPermission(device, pendingIntent)
                    }

                    "getStatus" -> reply.success(UsbExclusiveNative.nativeGetStatusJson())

                    else -> reply.notImplemented()
                }
            }

            else -> {
                // Storage calls answer through this wrapper, and the same wrapper is passed to
                // each background task.
                val result = ResultWrapper(reply)
                val method = call.method
                val args = call.arguments
                when (method) {
                    "pickOutputDirectory" -> {
                        val activity = plugin.activity
                        if (activity == null) {
                            result.error("no_activity", "Android activity is not available.", null)
                            return
                        }
                        // The picker is refused while pendingPick holds an earlier wrapper, so at
                        // most one picker result is outstanding.
                        if (plugin.pendingPick != null) {
                            result.error("already_active", "A directory picker is already active.", null)
                            return
                        }
                        // pendingPick is set before launching and cleared again if launching
                        // throws, so a failed launch does not block later picks.
                        plugin.pendingPick = result
                        try {
                            // Asks for read, write and persistable grants on the chosen tree, and
                            // suggests the primary external storage root as the starting place.
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                                addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                )
                                putExtra(
                                    "android.provider.extra.INITIAL_URI",
                                    Uri.parse("content://com.android.externalstorage.documents/root/primary"),
                                )
                            }
                            // Request code of the directory picker result.
                            activity.startActivityForResult(intent, 42109)
                        } catch (error: Exception) {
                            plugin.pendingPick = null
                            result.error("directory_picker_failed", error.message, null)
                        }
                    }

                    "saveFileToDirectory" -> {
                        val activity = plugin.activity
                        if (activity == null) {
                            result.error("no_activity", "Android activity is not available.", null)
                            return
                        }
                        // Arguments that are not a map fail before any field is read.
                        val argMap = args as? Map<*, *>
                            ?: run {
                                result.error("invalid_arguments", "Expected a map of arguments.", null)
                                return
                            }
                        // Missing or null fields become empty strings and are rejected below in
                        // the order treeUri, sourcePath, fileName, so only the first missing one
                        // is reported. Example: with only fileName given, the reply is Missing
                        // treeUri. overwrite stays false unless a Boolean is given.
                        val treeUri = argMap["treeUri"]?.toString().orEmpty()
                        val sourcePath = argMap["sourcePath"]?.toString().orEmpty()
                        val fileName = argMap["fileName"]?.toString().orEmpty()
                        val overwrite = argMap["overwrite"] as? Boolean ?: false
                        if (treeUri.isEmpty()) {
                            result.error("invalid_arguments", "Missing treeUri.", null)
                            return
                        }
                        if (sourcePath.isEmpty()) {
                            result.error("invalid_arguments", "Missing sourcePath.", null)
                            return
                        }
                        if (fileName.isEmpty()) {
                            result.error("invalid_arguments", "Missing fileName.", null)
                            return
                        }
                        // The string is only parsed here. No access to the tree is tried on this
                        // thread.
                        val documentTreeUri = Uri.parse(treeUri)
                        // The copy runs on a new plain thread, so the channel call returns at
                        // once. The task gets the wrapper, the content resolver and the plugin.
                        Thread(
                            SafCopyTask(
                                activity,
                                documentTreeUri,
                                result,
                                fileName,
                                overwrite,
                                plugin,
                                sourcePath,
                                activity.contentResolver,
                            ),
                        ).start()
                    }

                    "directoryExists" -> {
                        val activity = plugin.activity
                        if (activity == null) {
                            result.error("no_activity", "Android activity is not available.", null)
                            return
                        }
                        val argMap = args as? Map<*, *>
                            ?: run {
                                result.error("invalid_arguments", "Expected a map of arguments.", null)
                                return
                            }
                        val treeUri = argMap["treeUri"]?.toString().orEmpty()
                        if (treeUri.isEmpty()) {
                            result.error("invalid_arguments", "Missing treeUri.", null)
                            return
                        }
                        // Only treeUri is required. The existence check runs off the calling
                        // thread.
                        val documentTreeUri = Uri.parse(treeUri)
                        Thread(
                            DirectoryCheckTask(
                                activity,
                                documentTreeUri,
                                result,
                                0,
                            ),
                        ).start()
                    }

                    "fileExistsInDirectory" -> {
                        val activity = plugin.activity
                        if (activity == null) {
                            result.error("no_activity", "Android activity is not available.", null)
                            return
                        }
                        val argMap = args as? Map<*, *>
                            ?: run {
                                result.error("invalid_arguments", "Expected a map of arguments.", null)
                                return
                            }
                        val treeUri = argMap["treeUri"]?.toString().orEmpty()
                        val fileName = argMap["fileName"]?.toString().orEmpty()
                        // treeUri is checked before fileName, so a call missing both reports
                        // Missing treeUri.
                        if (treeUri.isEmpty()) {
                            result.error("invalid_arguments", "Missing treeUri.", null)
                            return
                        }
                        if (fileName.isEmpty()) {
                            result.error("invalid_arguments", "Missing fileName.", null)
                            return
                        }
                        val documentTreeUri = Uri.parse(treeUri)
                        Thread(
                            SafDirectoryTask(
                                activity,
                                documentTreeUri,
                                result,
                                fileName,
                            ),
                        ).start()
                    }

                    "listMusicFilesInDirectory" -> {
                        // Only this method falls back to the application context when no activity
                        // is attached, so listing can run without a foreground activity. It fails
                        // only when both are null.
                        val context = plugin.activity ?: plugin.appContext
                            ?: run {
                                result.error("no_context", "Android context is not available.", null)
                                return
                            }
                        val argMap = args as? Map<*, *>
                            ?: run {
                                result.error("invalid_arguments", "Expected a map of arguments.", null)
                                return
                            }
                        val treeUri = argMap["treeUri"]?.toString().orEmpty()
                        // relativeSubPath is optional and stays empty when absent. treeUri is the
                        // only required field.
                        val relativeSubPath = argMap["relativeSubPath"]?.toString().orEmpty()
                        if (treeUri.isEmpty()) {
                            result.error("invalid_arguments", "Missing treeUri.", null)
                            return
                        }
                        val documentTreeUri = Uri.parse(treeUri)
                        // The raw argument map is passed along as well as the parsed fields,
                        // together with the resolver of whichever context was chosen.
                        Thread(
                            PlatformCallTask(
                                context,
                                documentTreeUri,
                                result,
                                relativeSubPath,
                                args,
                                context.contentResolver,
                                plugin,
                            ),
                        ).start()
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
