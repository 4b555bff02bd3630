// Stand-in for media3's AnalyticsListener.Events (release name b0.f0_2): flags and their event times.
package b0

class f0_2(@JvmField val flags: U.q_2?, @JvmField val times: android.util.SparseArray<d0.a_2>?) {
    /** The audio sink builder's capabilities value (context, kind), kept unread. */
    constructor(context: android.content.Context?, kind: Int) : this(null, null)

    /** Creates the asset loader of [item], bound to [looper], reporting to [listener]. */
    fun p(item: media.callbacks.B_2, looper: android.os.Looper, listener: Any, settings: Any?) = Loader(item, looper)

    /** An item's asset loader. */
    class Loader(@JvmField val item: media.callbacks.B_2, @JvmField val looper: android.os.Looper) {
        @JvmField var started = false
        @JvmField var released = false
        fun start() { started = true }
        fun release() { released = true }
    }
}
