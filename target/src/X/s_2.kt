// Stand-in for media3's ListenerSet.IterationFinishedEvent (release name X.s_2).
package X

interface s_2 {
    fun b(listener: Any?, flags: U.q_2?)
}
