// Stand-in for the Flutter engine: its messenger and the registry of the app's plugins.
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(val activity: Activity) {
    val binaryMessenger = BinaryMessenger()
    val plugins = ArrayList<FlutterPlugin>()
    val activityBinding = ActivityPluginBinding(activity)
    private val pluginBinding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, binaryMessenger)

    /** Attaches the plugin to the engine, then to the activity when it asks for it. */
    fun addPlugin(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(pluginBinding)
        if (plugin is ActivityAware) plugin.onAttachedToActivity(activityBinding)
    }

    fun destroy() {
        for (plugin in plugins.reversed()) {
            if (plugin is ActivityAware) plugin.onDetachedFromActivity()
            plugin.onDetachedFromEngine(pluginBinding)
        }
        plugins.clear()
    }
}
