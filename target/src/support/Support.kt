// Stand-ins for library holders under the reader's names in package support.
package support

import android.graphics.Typeface

/** Holds the audio sink (app.audio.dispatch.DeviceOutput). */
class SinkHolder(@JvmField val sink: Any)

fun interface TypefaceReceiver {
    fun onTypeface(typeface: Typeface)
}
