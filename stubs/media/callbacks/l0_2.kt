// Stand-in for a media3 sequence task (release name media.callbacks.l0_2): d the sequence asset
// loader, c the duration of the items already done.
package media.callbacks

import b0.f0_2
import com.google.common.collect.ImmutableList

class l0_2(@JvmField val d: Sequence) {
    @JvmField var c = 0L

    /**
     * The sequence asset loader: g its items, i the asset loader factory, j its settings, t the
     * current item's loader, s its index, x the passes made, D its duration, B released, r whether
     * the current item is the first; c takes an error.
     */
    open class Sequence(@JvmField val g: ImmutableList<*>, @JvmField val i: f0_2, @JvmField val j: Any?, @JvmField var t: f0_2.Loader) {
        @JvmField var B = false
        @JvmField var D = 0L
        @JvmField var r = true
        @JvmField var s = 0
        @JvmField var x = 0
        @JvmField var error: U_2? = null

        /** Ends the current item's processing. */
        open fun h() {}

        fun c(error: U_2) {
            this.error = error
        }
    }
}
