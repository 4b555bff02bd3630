// Stand-in: Flutter's method result as the plugin code names it; Java names it, so it is an interface.
package plugin

interface PluginResult : F2.l
