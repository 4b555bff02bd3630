/*
 * Reports fade progress on handler every 16 ms, measured from startTime, until duration has
 * passed; it then reports 1 and the end once. startTime must be set in the uptime clock before the
 * first post. cancel sets a flag that run checks and removes any pending post.
 */
package app.audio

import android.os.Handler
import android.os.SystemClock
import kotlin.ranges.coerceIn

class ProgressTicker(
    val handler: Handler,
    val duration: Long,
    val callback: FadeListener
) : Runnable {

    var startTime = 0L
    var cancelled = false

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(this)
    }

    override fun run() {
        if (cancelled) return
        val elapsed = SystemClock.uptimeMillis() - startTime
        // A non-positive duration completes immediately. onFadeProgress(1f) then onFadeEnd are called
        // once, because nothing is reposted.
        if (duration <= 0 || elapsed >= duration) {
            callback.onFadeProgress(1f)
            callback.onFadeEnd()
            return
        }
        // Example: duration 400 and elapsed 100 give progress 0.25.
        val progress = (elapsed.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
        callback.onFadeProgress(progress)
        handler.postDelayed(this, 16)
    }
}
