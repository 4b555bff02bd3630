// Stand-in for Guava's ImmutableList builder entry (release name F1.Q_2): n() starts a builder.
package F1

class Q_2 {
    private val items = ArrayList<Any?>()

    fun b(item: Any?): Q_2 = apply { items.add(item) }

    fun g(): o0_2 = o0_2(items.toList())

    companion object {
        @JvmStatic fun n(): Q_2 = Q_2()
    }
}
