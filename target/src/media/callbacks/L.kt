// Stand-in for media3's codec utility (release name media.callbacks.L).
package media.callbacks

import android.media.MediaCodecInfo

object L {
    /** Whether the codec handles the MIME type. */
    @JvmStatic fun h(info: MediaCodecInfo, mimeType: String?, format: U.h_2): Boolean =
        info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }
}
