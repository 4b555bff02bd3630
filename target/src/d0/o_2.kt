// Stand-in for media3's DefaultAnalyticsCollector (release name d0.o_2): e holds the event times.
package d0

class o_2 {
    @JvmField var e: android.util.SparseArray<a_2>? = null
    /** Its listeners. */
    @JvmField val f = X.u_2()

    /** The event time of the current media period. */
    fun E() = a_2()

    /** Keeps the event's time and sends it to the listeners. */
    fun J(time: a_2, eventId: Int, event: b0.a_2) {
        (e ?: android.util.SparseArray<a_2>().also { e = it }).put(eventId, time)
        f.e(eventId, event)
    }
}
