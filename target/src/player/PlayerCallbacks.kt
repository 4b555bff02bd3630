// Stand-ins for media3's player component listener and decoder counters under the reader's names.
package player

import app.audio.dispatch.RendererEventListener
import output.OutputEventListener
import results.EventTask

/** The player's component listener: player is the player (c0.z_2). */
class PlayerCallbacks(@JvmField val player: c0.z_2) : RendererEventListener, OutputEventListener

/** media3's DecoderCounters. */
class CounterState

/** The player's listener queue: queueEvent queues an event for its listeners. */
class ListenerQueue {
    @JvmField val queued = ArrayList<EventTask>()
    fun queueEvent(eventFlag: Int, event: EventTask) {
        queued.add(event)
    }
}
