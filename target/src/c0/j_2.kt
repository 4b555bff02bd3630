// Stand-in for media3's ExoPlaybackException (release name c0.j_2).
package c0

class j_2(message: String?) : Exception(message)
