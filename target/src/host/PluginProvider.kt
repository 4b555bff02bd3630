// Stand-in for the permission plugin's provider: holds the activity, context and pending reply it
// was handed, and makes the platform's permission calls.
package host

import android.app.Activity
import android.content.Context
import java.util.concurrent.atomic.AtomicReference

object PluginProvider {
    @JvmField val activity = AtomicReference<Any?>()
    @JvmField val context = AtomicReference<Any?>()
    @JvmField val result = AtomicReference<Any?>()

    @JvmStatic fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        activity.shouldShowRequestPermissionRationale(permission)

    @JvmStatic fun askPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)

    @JvmStatic fun checkPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
