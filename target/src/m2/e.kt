// Stand-in for a library task queue (release name m2.e): f its pending tasks (n2.d_2), l its
// failure once one is set.
package m2

class e {
    @JvmField val f = ArrayList<Any>()
    @JvmField var l: Throwable? = null
}
