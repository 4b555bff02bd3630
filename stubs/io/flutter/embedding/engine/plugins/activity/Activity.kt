// Stand-in for the Flutter engine's activity binding: a plugin that asks is attached to the
// activity, its results and its permission results.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry
import java.util.concurrent.CopyOnWriteArrayList

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

class ActivityPluginBinding(val activity: Activity) {
    val resultListeners = CopyOnWriteArrayList<PluginRegistry.ActivityResultListener>()
    val permissionListeners = CopyOnWriteArrayList<PluginRegistry.RequestPermissionsResultListener>()

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) { resultListeners.add(listener) }
    fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) { permissionListeners.add(listener) }
}
