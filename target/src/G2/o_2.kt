// Stand-in: Flutter's method result under its release name G2.o_2.
package G2

typealias o_2 = plugin.PluginResult
