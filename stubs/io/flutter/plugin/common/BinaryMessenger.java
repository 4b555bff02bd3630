// Stand-in for the Flutter engine's messenger: the method and event channels the Dart side can
// reach, by name.
package io.flutter.plugin.common;

import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    public final ConcurrentHashMap<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
}
