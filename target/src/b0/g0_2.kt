// Stand-in for media3's multi-input video graph (release name b0.g0_2): c its GL objects provider.
package b0

class g0_2(@JvmField val c: GlObjects) {
    fun interface GlObjects {
        fun L(display: Any)
    }
}
