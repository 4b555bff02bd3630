package app.audio

/** Kind 0 (the one in use): replies success with [value] through the wrapped result. */
class PairTaskRunnable(
    val kind: Int,
    val target: Any,
    val value: Any?,
) : Runnable {
    override fun run() {
        (target as ResultWrapper).result.success(value)
    }
}
