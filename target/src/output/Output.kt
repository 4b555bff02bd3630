// Stand-ins for media3 listener holders under the reader's names in package output.
package output

import media.StateListener
import java.util.concurrent.CopyOnWriteArrayList

fun interface ListenerTarget {
    fun addListener(listener: StateListener)
}

/** A player-side controller: listenerSet holds its state listeners. */
class OutputController {
    @JvmField val listenerSet = Listeners()

    class Listeners {
        @JvmField val items = CopyOnWriteArrayList<StateListener>()
        fun register(listener: StateListener) {
            items.add(listener)
        }
    }
}

/** The player's output event listener. */
interface OutputEventListener
