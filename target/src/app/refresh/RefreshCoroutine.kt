package app.refresh

/**
 * Builds the coroutine body that refreshes [id] and reports the value, or a
 * REFRESH_ERROR with the exception message, through [result].
 */
fun refreshTask(refresher: Refresher, id: String, result: F2.l): suspend Q2.u_2.() -> Unit = {
    try {
        result.a(refresher.refresh(id))
    } catch (e: Exception) {
        // CancellationException is also an Exception, so cancellation is reported here as
        // REFRESH_ERROR too.
        result.c("REFRESH_ERROR", e.message, null)
    }
}
