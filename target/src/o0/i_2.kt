// Stand-in for media3's MediaCodecVideoRenderer.Builder (release name o0.i_2).
package o0

import android.content.Context
import android.os.Handler

class i_2(val a: Context) {
    var b = false
    var c: M.n_2? = null
    var d = 0L
    var e: Handler? = null
    var f: c0.u_2? = null
    var g = 0
}
