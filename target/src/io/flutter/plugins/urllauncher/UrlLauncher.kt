// Stand-in for the URL launcher plugin: starting the activity for a URL's intent.
package io.flutter.plugins.urllauncher

import android.content.Context
import android.content.Intent

object UrlLauncher {
    @JvmStatic fun a(context: Context, intent: Intent) = context.startActivity(intent)
}
