// Stand-in for a media3 value handed to renderers (release name M.n_2), kept unread.
package M

import android.content.Context

class n_2(@JvmField val context: Context, @JvmField val kind: Int) {
    constructor(context: Context, kind: Byte) : this(context, kind.toInt())
}
