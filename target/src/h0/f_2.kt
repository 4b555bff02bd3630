// Stand-in for media3's asynchronous codec callback (release name h0.f_2): a its lock, l pending
// flushes, m shut down, n its internal error; a() completes a flush.
package h0

open class f_2 {
    @JvmField val a = Any()
    @JvmField var l = 0L
    @JvmField var m = false
    @JvmField var n: IllegalStateException? = null

    open fun a() {}
}
