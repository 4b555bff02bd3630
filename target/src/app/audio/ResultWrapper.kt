package app.audio

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Replies at most once. The first of a, b or c wins, later calls are dropped, and the reply is
 * posted to the main thread.
 */
class ResultWrapper(
    val result: F2.l
) : G2.o_2 {

    val handler = Handler(Looper.getMainLooper())
    val replied = AtomicBoolean(false)
    val delegate: F2.l get() = result

    override fun a(value: Any?) {
        if (replied.getAndSet(true)) return
        PairTaskRunnable(0, this, value).also(handler::post)
    }

    override fun b() {
        if (replied.getAndSet(true)) return
        TaskRunnable(0, this).also(handler::post)
    }

    override fun c(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (replied.getAndSet(true)) return
        SafDirectoryTask(this, errorCode, errorMessage, errorDetails).also(handler::post)
    }
}
