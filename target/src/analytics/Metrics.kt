// Stand-in for media3's metrics pieces under the reader's names: MediaMetricsListener, PlayerId and
// the LogSessionId check.
package analytics

import android.content.Context
import android.media.metrics.LogSessionId
import android.media.metrics.PlaybackSession

class MetricsListener(@JvmField val context: Context, @JvmField val playbackSession: PlaybackSession) : d0.b_2

class PlayerIdentity {
    @JvmField val sessionHolder = metrics.LogSessionHolder()
}

object LogSessionIds {
    @JvmStatic fun isNone(id: LogSessionId?): Boolean = id == LogSessionId.LOG_SESSION_ID_NONE
}
