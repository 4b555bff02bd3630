package app.audio

/** Hears a fade's progress (0 to 1) and its end; ProgressTicker drives it. */
interface FadeListener {
    fun onFadeProgress(progress: Float)

    fun onFadeEnd()
}
