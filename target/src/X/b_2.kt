// Stand-in for a media3 listener event (release name X.b_2): its target, value and kind.
package X

class b_2(@JvmField val a: Any, @JvmField val b: Int, @JvmField val c: Int) : Runnable {
    /** Hands the value to the target's listeners (the stand-in player keeps none). */
    override fun run() {}
}
