// Stand-in for androidx's TypefaceCompat implementation (release name t.d_2; t.d_2.a the one in use).
package t

import android.content.Context
import android.graphics.Typeface

class d_2 {
    /** The typeface of the first font fetched OK, or null. */
    fun A(context: Context, fonts: Array<M.q_2.Fetched>, style: Int): Typeface? =
        fonts.firstOrNull { it.f == 0 }?.a?.path?.let { Typeface.createFromFile(it) }

    companion object {
        @JvmField val a = d_2()
    }
}
