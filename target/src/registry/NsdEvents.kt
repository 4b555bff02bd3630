package registry

import nsd.NsdDiscovery

object NsdEvents {
    /** Emits [event] under the discovery's name for it, the entry before [args]. */
    fun emit(discovery: NsdDiscovery, event: String, entry: NsdServiceEntry, args: List<Any?> = emptyList()) =
        discovery.emitEvent(discovery.eventNames[event]!!, listOf(entry) + args)
}
