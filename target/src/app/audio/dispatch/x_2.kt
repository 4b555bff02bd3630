// Stand-in for media3's AudioSink.WriteException (release name x_2).
package app.audio.dispatch

class x_2(message: String?) : Exception(message)
