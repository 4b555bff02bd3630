// Stand-in for media3's DefaultAudioSink.Builder (release name O_2).
package app.audio.dispatch

import android.content.Context

class O_2(val a: Context?) {
    var b: b0.f0_2? = null
    /** The audio processor chain. */
    var c: G_2? = null
    var d = false
    var e: T_2? = null
    var f: I? = null
    var g: b0.f0_2? = null
}
