// Stand-in for media3's renderer event dispatcher (reader's name engine.ListenerRelay): listener is
// the player's component listener.
package engine

import player.CounterState

class ListenerRelay(@JvmField val listener: Any?) {
    companion object {
        /** Hands the decoder counters on to the player's counters. */
        @JvmStatic fun deliver(target: CounterState?, counters: CounterState) {}
    }
}
