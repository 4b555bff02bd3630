/*
 * Answers Flutter method-channel calls for the activity, and the constructor's kind decides which
 * calls it serves. Kind 0 serves only getPendingFiles, which hands over and empties the activity's
 * pending file list. Any other kind serves three calls that open system settings screens. Each
 * call replies once through result: with success, with error code "ERROR", or with notImplemented.
 */
package channel

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import app.vynody.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ChannelCallHandler(private val activity: MainActivity, private val kind: Int) : MethodCallHandler {

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Only 0 selects the pending-files calls; every other value, negatives included, reaches the
    // settings branch.
    when (kind) {
      0 -> when (call.method) {
        "getPendingFiles" -> {
          val list: List<String>
          // Locking on the list makes the copy and the clear one step, so an entry added by a
          // writer that locks the same list is either in this reply or kept for the next call.
          synchronized(activity.pendingFiles) {
            // The copy is taken before the clear, so the reply is not emptied along with the list.
            list = ArrayList(activity.pendingFiles)
            activity.pendingFiles.clear()
            Log.d(activity.tag, "getPendingFiles returning $list")
            result.success(list)
          }
        }
        else -> result.notImplemented()
      }
      else -> {
        when (call.method) {
          "openAppSettings" -> {
            try {
              val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package:" URI limits the details screen to this app.
                data = Uri.parse("package:${activity.packageName}")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
              }
              activity.startActivity(intent)
              // True only reports that the screen was launched, not what the user chose there.
              result.success(true)
            } catch (e: Exception) {
              // The exception message may be null, in which case the error carries no message.
              result.error("ERROR", e.message, null)
            }
          }

          "requestIgnoreBatteryOptimizations" -> {
            try {
              val intent = Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                data = Uri.parse("package:${activity.packageName}")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
              }
              activity.startActivity(intent)
              result.success(true)
            } catch (e: Exception) {
              result.error("ERROR", e.message, null)
            }
          }

          "openBatterySettings" -> {
            try {
              val intent = Intent().apply {
                // No package URI is set, since this action opens the list of all apps rather than
                // one app.
                action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
              }
              activity.startActivity(intent)
              result.success(true)
            } catch (e: Exception) {
              result.error("ERROR", e.message, null)
            }
          }

          else -> result.notImplemented()
        }
      }
    }
  }
}
