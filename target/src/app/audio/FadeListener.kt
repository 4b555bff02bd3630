package app.audio

/**
 * Hears a fade's progress (0 to 1) and its end. ProgressTicker drives it under the name Callback
 * (onProgress, onComplete).
 */
interface FadeListener {
    fun onFadeProgress(progress: Float)

    fun onFadeEnd()

    fun onProgress(progress: Float) = onFadeProgress(progress)

    fun onComplete() = onFadeEnd()
}

/** ProgressTicker's listener is the fade listener. */
typealias Callback = FadeListener
