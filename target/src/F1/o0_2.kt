// Stand-in for Guava's ImmutableList (release name F1.o0_2).
package F1

class o0_2(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size: Int get() = items.size
    override fun get(index: Int): Any? = items[index]

    /** The size. */
    @JvmField val j = items.size
}
