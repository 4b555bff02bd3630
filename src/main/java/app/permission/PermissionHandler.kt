/*
 * Asks for a set of runtime permissions and replies through the Result held by PluginProvider.
 * requestPermissions sends the request, and onRequestPermissionsResult answers it. The reply is
 * true when the first permission is granted and false otherwise, except when awaitingRationale is
 * set and a rationale is due for either of the first two permissions; then the handler clears the
 * flag and asks again. permissions must be assigned first, and PluginProvider's result, activity
 * or context must be set, or PluginStateException is thrown.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import errors.PluginStateException
import host.PluginProvider
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener

class PermissionHandler() : RequestPermissionsResultListener {
    /**
     * Read at indices 0 and 1 on the rationale path, so it then needs at least two entries.
     */
    lateinit var permissions: Array<String>

    @JvmField
    var awaitingRationale = false

    // 88560 is the request code used when asking for the permissions.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        return if (88560 == requestCode) {
            // Only the first grant result counts, and an empty array counts as denied.
            val result = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val reply = PluginProvider.result.get() as Result?
                ?: throw PluginStateException(
                    "Tried to get one of the methods but the 'PluginProvider' has not initialized",
                )
            if (result) {
                reply.success(true)
                return true
            }

            if (!awaitingRationale) {
                reply.success(false)
                return true
            }

            val activity = PluginProvider.activity.get() as Activity?
                ?: throw PluginStateException(
                    "Tried to get one of the methods but the 'PluginProvider' has not initialized",
                )
            val requireRationale = PluginProvider.shouldShowRationale(activity, this.permissions[0]) || PluginProvider.shouldShowRationale(
                activity,
                this.permissions[1],
            )

            if (!requireRationale) {
                reply.success(false)
                return true
            }

            // Cleared before asking again, so a second denial replies false instead of repeating
            // the request.
            awaitingRationale = false
            requestPermissions()
            true
        } else {
            // Other request codes return false so that other listeners can handle them.
            false
        }
    }

    fun requestPermissions() {
        val activity = PluginProvider.activity.get() as Activity?
            ?: throw PluginStateException(
                "Tried to get one of the methods but the 'PluginProvider' has not initialized",
            )
        PluginProvider.askPermissions(activity, permissions, 88560)
    }

    fun hasPermissions(): Boolean {
        // Only the first permission is checked, and an empty array counts as granted.
        if (permissions.isNotEmpty()) {
            val permission = permissions[0]
            val context = PluginProvider.context.get() as Context?
                ?: throw PluginStateException(
                    "Tried to get one of the methods but the 'PluginProvider' has not initialized",
                )
            if (PluginProvider.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
