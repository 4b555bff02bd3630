// Stand-in for androidx's ProcessLifecycleOwner (release name androidx.lifecycle.y_2): g started
// and h resumed activities, i/j whether pause/stop were sent, l its lifecycle registry.
package androidx.lifecycle

class y_2 {
    @JvmField var g = 0
    @JvmField var h = 0
    @JvmField var i = true
    @JvmField var j = true
    @JvmField val l = Registry()

    /** The lifecycle registry: e handles an event (kept in order in [events]). */
    class Registry {
        @JvmField val events = ArrayList<Lifecycle.Event>()
        fun e(event: Lifecycle.Event) {
            events.add(event)
        }
    }
}
