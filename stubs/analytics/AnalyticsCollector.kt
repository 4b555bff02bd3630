// Stand-in for media3's analytics collector: the player's analytics listeners.
package analytics

class AnalyticsCollector {
    @JvmField val listeners = java.util.concurrent.CopyOnWriteArraySet<Any>()
}
