// Stand-in for media3's analytics collector: the player's analytics listeners.
package analytics

class AnalyticsCollector {
    @JvmField val listeners = java.util.concurrent.CopyOnWriteArraySet<Any>()

    /** The time stamp of an event now. */
    fun currentStamp(): Long = android.os.SystemClock.elapsedRealtime()

    /** Sends an event with its stamp to the analytics listeners. */
    fun report(stamp: Long, eventId: Int, event: Any) {}
}
