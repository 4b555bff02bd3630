// Stand-in for media3's TextRenderer (release name k0.e).
package k0

import android.os.Looper

class e(val output: c0.u_2, val looper: Looper) : c0.a_2(3)
