// Stand-ins for library internals under the reader's names in package core.
package core

import engine.ListenerRelay
import java.util.concurrent.atomic.AtomicReference

fun interface LoopController {
    fun prepare()
}

/** Works out a state from a relay and its settings (the rule is the caller's); latestState keeps it. */
class StateTracker(@JvmField val settings: Any?, private val rule: (ListenerRelay, Any?, Int) -> Any?) {
    @JvmField val latestState = AtomicReference<Any?>()

    fun evaluate(state: ListenerRelay, settings: Any?, flags: Int): Any? = rule(state, settings, flags)
}

/** State guarded by lock; flush() hands on what is pending. */
class SyncState(private val pending: Runnable) {
    @JvmField val lock = Any()

    fun flush() = pending.run()
}
