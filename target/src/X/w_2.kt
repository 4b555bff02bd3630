// Stand-in for media3's network-type listener entry (release name X.w_2): a the weakly held
// listener, c its observer.
package X

import java.lang.ref.WeakReference

class w_2(listener: Any, @JvmField val c: x_2) {
    @JvmField val a = WeakReference(listener)
}
