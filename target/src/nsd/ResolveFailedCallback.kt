package nsd

import android.net.nsd.NsdServiceInfo
import registry.NsdEvents
import registry.NsdServiceEntry

class ResolveFailedCallback(
    private val registration: NsdServiceEntry,
    private val discovery: NsdDiscovery,
) : Function2<NsdServiceInfo, Int, Unit> {
    override fun invoke(service: NsdServiceInfo, errorCode: Int) {
        // The error code is the event's only argument; listeners are notified of a change even
        // though the entry is unchanged.
        NsdEvents.emit(discovery, "discoveryServiceResolveFailed", registration, listOf(errorCode))
        discovery.notifyChanged()
    }
}
