// Stand-in for media3's bandwidth meter network-type listener (release name m0.e): a is the meter.
package m0

import android.content.Context

class e(@JvmField val a: Meter) {
    /**
     * The bandwidth meter: a its context, e whether every network type change resets it, f the
     * sliding percentile, g open streams, h sample start, i sample bytes, j/k totals, l the
     * bitrate estimate, n the network type, o the country.
     */
    open class Meter(@JvmField val a: Context?, @JvmField val e: Boolean) {
        @JvmField val f = Percentile()
        @JvmField var g = 0
        @JvmField var h = 0L
        @JvmField var i = 0L
        @JvmField var j = 0L
        @JvmField var k = 0L
        @JvmField var l = 0L
        @JvmField var n = 0
        @JvmField var o: String? = null
        /** Initial bitrate estimates by network type. */
        @JvmField val estimates = HashMap<Int, Long>()

        /** The initial estimate for a network type, else for type 0 (unknown), else 1 Mbit/s. */
        fun a(networkType: Int): Long = estimates[networkType] ?: estimates[0] ?: 1_000_000L

        /** Reports a bandwidth sample to the meter's listeners. */
        open fun b(elapsedMs: Int, bytes: Long, bitrate: Long) {}
    }

    class Percentile {
        @JvmField val a = ArrayList<Any>()
        @JvmField var c = -1
        @JvmField var d = 0
        @JvmField var e = 0
    }
}
