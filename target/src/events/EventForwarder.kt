// Stand-in for a library event forwarder (reader's name events.EventForwarder): delegate emits.
package events

class EventForwarder(@JvmField val delegate: Emitter) {
    fun interface Emitter {
        fun emit(event: Any?)
    }
}
