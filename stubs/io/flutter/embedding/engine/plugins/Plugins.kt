// Stand-in for the Flutter engine's plugin interfaces and bindings: a plugin is attached to the
// engine and, when it asks, to the activity, its results and its permission results.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Context
import android.content.Intent
import channel.PermissionResultListener
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.CopyOnWriteArrayList

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

class ActivityPluginBinding(val activity: Activity) {
    val resultListeners = CopyOnWriteArrayList<ActivityResultListener>()
    val permissionListeners = CopyOnWriteArrayList<PermissionResultListener>()

    fun addActivityResultListener(listener: ActivityResultListener) { resultListeners.add(listener) }
    fun addRequestPermissionsResultListener(listener: PermissionResultListener) { permissionListeners.add(listener) }
}
