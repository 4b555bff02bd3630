// Stand-in for Flutter's platform-channel types (MethodCall, MethodCallHandler, Result, EventSink,
// StreamHandler) under the names of package channel.
package channel

typealias MethodResult = plugin.PluginResult
typealias PluginResult = plugin.PluginResult
typealias ReplyHandler = plugin.PluginResult

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

interface MethodHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/** An event channel's sink; send is its success. */
interface EventOutput {
    fun success(event: Any?)
    fun send(event: Any?) = success(event)
}

interface StreamListener {
    fun onListen(session: EventOutput)
    fun onCancel()
}

/** Flutter's permission-result listener: answers true when it handled the request code. */
interface PermissionResultListener {
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
}
