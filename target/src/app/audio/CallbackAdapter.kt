package app.audio

import session.SessionHolder
import session.AudioSession
import session.SessionError
import sync.LockContinuation
import sync.MutexLock

import android.content.Context
import android.content.Intent

import io.flutter.plugins.urllauncher.UrlLauncher

import kotlin.collections.AbstractCollection

class CallbackAdapter(
    private val variant: Int,
    private val target: Any,
) : (Any?) -> Any? {

    // The waiter is not kept; this form only unlocks the given lock.
    constructor(target: MutexLock, waiter: LockContinuation) : this(4, target)

    /**
     * The variant picks the behaviour; target's type depends on it.
     */
    override fun invoke(p1: Any?): Any? = when (variant) {
        0 
         -> {
            val p1 = p1 as FloatArray
            CrossfadeEngine.instance?.let { ce ->
                val engineId = (target as PlaybackEngine).sessionId
                // While a crossfade runs, frames from "main" are dropped and the crossfade
                // engine's frames are emitted as "main".
                if (ce.activeCrossfade == null || engineId != "main") {
                    val emitId = if (ce.activeCrossfade != null && engineId == "crossfade") "main" else engineId
                    synchronized(ce.spectrumLock) {
                        // A copy, so later writes to the caller's array do not change queued
                        // frames.
                        ce.spectrumQueue.add(Pair(emitId, p1.copyOf()))
                        // Keeps at most 20 frames, dropping the oldest.
                        while (ce.spectrumQueue.size > 20) ce.spectrumQueue.poll()

                        // Posts the dispatcher only when no post is pending, so a burst of frames
                        // costs one post.
                        if (!ce.spectrumPostPending) {
                            ce.spectrumPostPending = true
                            ce.handler.post(ce.spectrumDispatcher)
                        }
                    }
                }
            }
            Unit
        }
        1 
         -> {
            val sessionHolder = target as SessionHolder;
            val initializer = sessionHolder.lazySession;
            val it = p1 as Throwable?;
            // The error is recorded before closing, and close runs only if the session was already
            // created.
            if (it != null) sessionHolder.outcome.complete(SessionError(it));
            if (initializer.isInitialized()) (initializer.value as AudioSession).close();
            Unit;
        }
        2 
         -> UrlLauncher.a(target as Context, p1 as Intent)
        3 
         -> if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()
        else 
         -> {
            (target as MutexLock).unlock(null)
            Unit
        }
    }
}
