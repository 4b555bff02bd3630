// Stand-in for emoji2's font request metadata loader (release name M.q_2): g the context, j the
// lock, n the load callback; c() fetches the font, b() cleans up.
package M

import android.content.Context
import android.net.Uri
import app.audio.DataHolder
import java.io.File

class q_2(@JvmField val g: Context, private val font: File) {
    @JvmField val j = Any()
    @JvmField var n: Callback? = null

    /** Fetches the font: its file, status 0 when it is there, 1 (not found) when not. */
    fun c(): Fetched = Fetched(Uri.fromFile(font), if (font.isFile) 0 else 1)

    /** Drops the callback once a load has ended. */
    fun b() {
        n = null
    }

    class Fetched(@JvmField val a: Uri, @JvmField val f: Int)

    interface Callback {
        fun S(repo: DataHolder)
        fun R(error: Throwable)
    }
}
