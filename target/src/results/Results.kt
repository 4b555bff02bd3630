// Stand-in: Flutter's method result under the names results.PluginResult and results.ResultCallback.
package results

typealias PluginResult = plugin.PluginResult
typealias ResultCallback = plugin.PluginResult
