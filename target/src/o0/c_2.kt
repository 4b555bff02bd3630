// Stand-in for a media3 class (release name o0.c_2): h.e() is what TaskRunnable's last kind runs.
package o0

class c_2(@JvmField val h: Target) {
    fun interface Target {
        fun e()
    }
}
