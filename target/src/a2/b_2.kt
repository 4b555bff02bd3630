// Stand-in for a library class (release name a2.b_2): b.b() is what TaskRunnable 26 runs.
package a2

class b_2(@JvmField val b: Target) {
    fun interface Target {
        fun b()
    }
}
