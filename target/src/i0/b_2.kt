// Stand-in for media3's MetadataRenderer (release name i0.b_2).
package i0

import android.os.Looper

class b_2(val output: c0.u_2, val looper: Looper) : c0.a_2(5)
