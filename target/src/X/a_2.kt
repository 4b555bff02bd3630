// Stand-in for media3's Log (release name X.a_2).
package X

object a_2 {
    /** Log.i. */
    @JvmStatic fun C(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }

    /** Log.e. */
    @JvmStatic fun s(tag: String, message: String, error: Throwable?) {
        android.util.Log.e(tag, message, error)
    }

    /** The default GL display (a token: there is no GL here). */
    @JvmStatic fun w(): Any = Any()
}
