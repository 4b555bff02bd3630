package app.audio

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel.Result
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Replies at most once. The first of success, notImplemented or error wins, later calls are
 * dropped, and the reply is posted to the main thread.
 */
class ResultWrapper(
    val result: Result
) : Result {

    val handler = Handler(Looper.getMainLooper())
    val replied = AtomicBoolean(false)

    override fun success(value: Any?) {
        if (replied.getAndSet(true)) return
        PairTaskRunnable(0, this, value).also(handler::post)
    }

    override fun notImplemented() {
        if (replied.getAndSet(true)) return
        TaskRunnable(0, this).also(handler::post)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (replied.getAndSet(true)) return
        SafDirectoryTask(this, errorCode, errorMessage, errorDetails).also(handler::post)
    }
}
