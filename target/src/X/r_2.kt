// Stand-in for media3's ListenerSet.Event (release name X.r_2): one event handed to a listener.
package X

interface r_2 {
    fun invoke(event: Any?)
}
