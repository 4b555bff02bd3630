// Stand-in for media3's default AudioTrack buffer size provider (release name T_2).
package app.audio.dispatch

class T_2 {
    companion object {
        @JvmField val a = T_2()
    }
}
