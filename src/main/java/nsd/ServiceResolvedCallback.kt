/*
 * Copies a resolved service's addresses, hostname, port and TXT attributes into the shared
 * registration entry and emits discoveryServiceResolved. Where supported, it then swaps in a fresh
 * ServiceInfoCallbackListener for that service, and it ends with notifyChanged.
 */
package nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.ext.SdkExtensions
import registry.NsdEvents
import registry.NsdServiceEntry

class ServiceResolvedCallback(
    private val registration: NsdServiceEntry,
    private val discovery: NsdDiscovery,
) : Function1<NsdServiceInfo, Unit> {
    override fun invoke(resolvedService: NsdServiceInfo) {
        val entry = registration
        val type = entry.type

        val serviceName = resolvedService.serviceName
        // Only one trailing dot is removed, so "_http._tcp." becomes "_http._tcp".
        val serviceType = if (resolvedService.serviceType.endsWith(".")) resolvedService.serviceType.substring(0, resolvedService.serviceType.length - 1) else resolvedService.serviceType
        val port = resolvedService.port

        val hostAddresses = when {
            // API 34 and later give every address; older levels give at most one, so a null host
            // yields an empty list.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> resolvedService.hostAddresses.map { address -> address.hostAddress }
            else -> listOfNotNull(resolvedService.host?.hostAddress)
        }

        // The hostname is only available on API 36, or on API 30+ with extension level 17; it is given the ".local" suffix if missing.
        val hostname = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 17) ||
            Build.VERSION.SDK_INT >= 36)
            // A null hostname stays null, and names already ending in ".local" or ".local." are
            // kept, so "printer" becomes "printer.local".
            when {
                resolvedService.hostname == null -> resolvedService.hostname
                resolvedService.hostname!!.endsWith(".local") -> resolvedService.hostname
                resolvedService.hostname!!.endsWith(".local.") -> resolvedService.hostname
                else -> "${resolvedService.hostname}.local"
            }
        else null

        val attributes = HashMap<String, String>()
        for ((key, entryValue) in resolvedService.attributes) {
            // A key with a null value is stored as an empty string, and other values are decoded
            // as UTF-8.
            val value = entryValue?.toString(Charsets.UTF_8) ?: ""
            attributes[key] = value
        }

        // The entry is updated before the event is emitted, so listeners see the new fields.
        entry.apply {
            this.hostAddresses = hostAddresses
            this.hostname = hostname
            this.port = port
            this.attributes = attributes
        }

        NsdEvents.emit(discovery, "discoveryServiceResolved", entry)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 7) {
            // The key uses the registration's own type, not the dot-stripped resolved type.
            val key = "${entry.name}.$type"
            val manager = discovery.nsdManager
            val callbacks = discovery.serviceInfoCallbacks
            if (callbacks.containsKey(key)) {
                val previous = callbacks[key]!! as NsdManager.ServiceInfoCallback
                // An unregister failure is only printed, so the old entry is still dropped and the
                // new callback is still registered.
                try {
                    manager.unregisterServiceInfoCallback(previous)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                callbacks.remove(key)
            }
            val callback = ServiceInfoCallbackListener(discovery, key, entry)
            callbacks[key] = callback
            // The callback is registered against a new NsdServiceInfo that carries only the name
            // and type.
            manager.registerServiceInfoCallback(NsdServiceInfo().apply {
                this.serviceName = entry.name
                this.serviceType = type
            }, discovery.callbackExecutor, callback)
        }

        discovery.notifyChanged()
    }
}
