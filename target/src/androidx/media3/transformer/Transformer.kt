// Stand-in for media3's Transformer (the export): it writes the output as a copy of the input and
// reports on its looper, failing with the export exception when the input cannot be read.
package androidx.media3.transformer

import android.os.Handler
import android.os.Looper
import media.callbacks.U_2
import java.io.File
import java.io.IOException

class Transformer {
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    interface Listener {
        fun onCompleted(outputPath: String)
        fun onError(exception: U_2)
    }

    fun start(inputPath: String, outputPath: String, listener: Listener) {
        handler.post {
            try {
                File(inputPath).copyTo(File(outputPath), overwrite = true)
            } catch (e: IOException) {
                listener.onError(U_2("Export failed: ${e.message}", e, 2000, 0))
                return@post
            }
            listener.onCompleted(outputPath)
        }
    }
}
