// Stand-in for media3's Log helper under the reader's name.
package util

object Logger {
    @JvmStatic fun warn(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }
}
