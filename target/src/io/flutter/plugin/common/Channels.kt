// Stand-in for the Flutter engine's messenger and its named method and event channels.
package io.flutter.plugin.common

import channel.MethodHandler
import channel.StreamListener
import java.util.concurrent.ConcurrentHashMap

/** The channels the Dart side can reach, by name. */
class BinaryMessenger {
    @JvmField val methodHandlers = ConcurrentHashMap<String, MethodHandler>()
    @JvmField val streamHandlers = ConcurrentHashMap<String, StreamListener>()
}

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: MethodHandler?) {
        if (handler == null) messenger.methodHandlers.remove(name) else messenger.methodHandlers[name] = handler
    }
}

class EventChannel(val messenger: BinaryMessenger, val name: String) {
    fun setStreamHandler(handler: StreamListener?) {
        if (handler == null) messenger.streamHandlers.remove(name) else messenger.streamHandlers[name] = handler
    }
}
