// Stand-in: Flutter's method call, handler and result under the names of package messaging.
package messaging

typealias ChannelCall = channel.MethodCall
typealias CallHandler = channel.MethodHandler
typealias TaskCallback = plugin.PluginResult
