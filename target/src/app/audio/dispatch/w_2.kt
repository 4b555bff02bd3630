// Stand-in for media3's AudioSink.InitializationException (release name w_2).
package app.audio.dispatch

class w_2(message: String?) : Exception(message)
