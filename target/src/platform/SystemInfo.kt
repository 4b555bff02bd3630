// Stand-in for media3's Util.DEVICE_DEBUG_INFO under the reader's name.
package platform

import android.os.Build

object SystemInfo {
    @JvmField val deviceDescription = "${Build.DEVICE}, ${Build.MODEL}, ${Build.MANUFACTURER}, ${Build.VERSION.SDK_INT}"
}
