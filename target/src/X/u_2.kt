// Stand-in for media3's ListenerSet (release name X.u_2): e sends an event, d releases it.
package X

open class u_2 {
    open fun e(eventFlag: Int, event: b0.a_2) {}
    open fun d() {}
}
