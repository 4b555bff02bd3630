package app.refresh

import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the coroutine body that refreshes [id] and reports the value, or a
 * REFRESH_ERROR with the exception message, through [result].
 */
fun refreshTask(refresher: Refresher, id: String, result: Result): suspend CoroutineScope.() -> Unit = {
    try {
        result.success(refresher.refresh(id))
    } catch (e: Exception) {
        // CancellationException is also an Exception, so cancellation is reported here as
        // REFRESH_ERROR too.
        result.error("REFRESH_ERROR", e.message, null)
    }
}
