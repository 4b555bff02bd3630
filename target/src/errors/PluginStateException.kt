// Stand-in for the permission plugin's error for a provider that holds no state yet.
package errors

class PluginStateException(message: String) : IllegalStateException(message)
