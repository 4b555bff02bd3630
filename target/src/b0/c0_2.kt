// Stand-in for a media3 class (release name b0.c0_2): h is its graph, whose e takes its t.
package b0

class c0_2(@JvmField val h: Graph) {
    class Graph(@JvmField val e: Sink, @JvmField val t: Any?)
    fun interface Sink {
        fun e(value: Any?)
    }
}
