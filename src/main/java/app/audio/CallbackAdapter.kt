/*
 * Bundles five unrelated callback bodies in one function object, chosen by the integer variant;
 * each casts the stored target to the type it needs. Variant 0 queues spectrum frames for the
 * crossfade engine. Variant 1 reports a session error and closes the session only if it was
 * already created. Variant 2 hands an intent to UrlLauncher. Variant 3 renders a collection
 * element. Any other variant unlocks a mutex.
 */
package app.audio

import session.SessionHolder
import session.AudioSession
import session.SessionError

import android.content.Context
import android.content.Intent

import io.flutter.plugins.urllauncher.UrlLauncher
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.sync.Mutex

import kotlin.collections.AbstractCollection

class CallbackAdapter(
    private val variant: Int,
    private val target: Any,
) : (Any?) -> Any? {

    // The waiter is not kept; this form only unlocks the given lock.
    constructor(target: Mutex, waiter: CancellableContinuation<Unit>) : this(4, target)

    override fun invoke(p1: Any?): Any? = when (variant) {
        0 
         -> {
            val frame = p1 as FloatArray
            CrossfadeEngine.instance?.let { ce ->
                val engineId = (target as AudioEffectsSession).sessionId
                // Frames from "main" are dropped during a crossfade, and "crossfade" frames are
                // relabelled "main" then.
                if (ce.activeCrossfade == null || engineId != "main") {
                    val emitId = if (ce.activeCrossfade != null && engineId == "crossfade") "main" else engineId
                    synchronized(ce.spectrumLock) {
                        ce.spectrumQueue.add(Pair(emitId, frame.copyOf()))
                        // The queue is capped at 20 entries; poll drops the oldest first.
                        while (ce.spectrumQueue.size > 20) ce.spectrumQueue.poll()

                        if (!ce.spectrumPostPending) {
                            ce.spectrumPostPending = true
                            ce.mainHandler.post(ce.spectrumDispatcher)
                        }
                    }
                }
            }
            Unit
        }
        1 
         -> {
            val sessionHolder = target as SessionHolder
            val initializer = sessionHolder.lazySession
            val error = p1 as Throwable?
            if (error != null) sessionHolder.outcome.complete(SessionError(error))
            if (initializer.isInitialized()) (initializer.value as AudioSession).close()
            Unit
        }
        2 
         -> UrlLauncher.a(target as Context, p1 as Intent)
        3 
         -> if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()
        else 
         -> {
            (target as Mutex).unlock(null)
            Unit
        }
    }
}
