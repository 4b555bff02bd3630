// Stand-in for media3's transformer internals (release name media.callbacks.q0_2): e the longest
// wait between muxer samples (ms), s the listener that takes export errors.
package media.callbacks

class q0_2(@JvmField val e: Long, @JvmField val s: Listener) {
    fun interface Listener {
        fun d(error: U_2)
    }
}
