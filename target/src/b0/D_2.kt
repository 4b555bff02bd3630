// Stand-in for a media3 class (release name b0.D_2): h.j() is what TaskRunnable 7 runs.
package b0

class D_2(@JvmField val h: Target) {
    fun interface Target {
        fun j()
    }
}
