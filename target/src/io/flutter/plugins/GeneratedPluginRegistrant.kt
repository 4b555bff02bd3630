// Stand-in for the registrant that Flutter's tooling generates: it registers the app's plugins.
package io.flutter.plugins

import app.audio.CrossfadeEngine
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(engine: FlutterEngine) {
        engine.addPlugin(CrossfadeEngine())
    }
}
