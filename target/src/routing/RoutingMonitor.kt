// Stand-in for media3's audio-track routing listener (reader's name routing.RoutingMonitor):
// handler (android.os.Handler), the active output, the sink holder (support.SinkHolder).
package routing

class RoutingMonitor(@JvmField val handler: Any, @JvmField val sinkHolder: Any) {
    @JvmField var activeOutput: Any? = null
}
