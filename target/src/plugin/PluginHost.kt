// Stand-in for the clipboard plugin instance (plugin.PluginHost): it holds the application context.
package plugin

import android.content.Context

class PluginHost(val context: Context)
