package nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import registry.NsdEvents
import registry.NsdServiceEntry

/** Carries the platform's later updates of a resolved service, and its loss, into its entry. */
class ServiceInfoCallbackListener(
    private val discovery: NsdDiscovery,
    private val key: String,
    private val entry: NsdServiceEntry,
) : NsdManager.ServiceInfoCallback {
    override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
        discovery.serviceInfoCallbacks.remove(key, this)
    }

    override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
        entry.hostAddresses = serviceInfo.hostAddresses.map { it.hostAddress }
        entry.port = serviceInfo.port
        entry.attributes = serviceInfo.attributes.mapValues { it.value?.toString(Charsets.UTF_8) ?: "" }
        NsdEvents.emit(discovery, "discoveryServiceUpdated", entry)
        discovery.notifyChanged()
    }

    override fun onServiceLost() = discovery.lose(entry.name, entry.type)

    override fun onServiceInfoCallbackUnregistered() {}
}
