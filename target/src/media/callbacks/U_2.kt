// Stand-in for media3's ExportException (release name media.callbacks.U_2): an export failure
// with its error code.
package media.callbacks

class U_2(message: String?, cause: Throwable?, @JvmField val errorCode: Int, @JvmField val codecInfo: Int) :
    Exception(message, cause) {
    companion object {
        /** An unexpected runtime failure, with its error code. */
        @JvmStatic fun a(cause: RuntimeException, errorCode: Int) = U_2("Unexpected runtime error", cause, errorCode, 0)
    }
}
