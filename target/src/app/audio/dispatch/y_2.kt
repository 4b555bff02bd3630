// Stand-in for media3's AudioSink.Listener (release name y_2).
package app.audio.dispatch

interface y_2 {
    fun i()
}
