// Stand-in for media3's HandlerWrapper (release name X.J_2): a_3 its handler, d posts.
package X

import android.os.Handler

class J_2(@JvmField val a_3: Handler) {
    fun d(task: Runnable) {
        a_3.post(task)
    }
}
