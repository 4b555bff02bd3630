// Stand-in for Flutter's FlutterJNI (the engine's native bridge): only what the code calls.
package io.flutter.embedding.engine

class FlutterJNI {
    fun prefetchDefaultFontManager() {}
}
