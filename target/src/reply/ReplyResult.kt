// Stand-in: Flutter's method result under the name reply.ReplyResult.
package reply

typealias ReplyResult = plugin.PluginResult
